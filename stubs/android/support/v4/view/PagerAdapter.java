// Stand-in for the support library's PagerAdapter (support-v4 AAR), under the obfuscated names the app
// overrides: a() = getCount(), a(ViewGroup, int, Object) = destroyItem(...).
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    /** getCount() */
    public abstract int a();

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /** destroyItem(ViewGroup, int, Object) */
    public void a(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public abstract boolean isViewFromObject(View view, Object object);
}
