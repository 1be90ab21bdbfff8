// Stand-in for the shortened-name twin of butterknife.internal.Utils (butterknife 8.x runtime, no jar
// is served): a = findRequiredView / findRequiredViewAsType, b = arrayOf.
package butterknife.a;

import android.view.View;

import butterknife.internal.Utils;

public final class b {
    private b() {
    }

    /** findRequiredView. */
    public static View a(View source, int id, String who) {
        return Utils.findRequiredView(source, id, who);
    }

    /** findRequiredViewAsType. */
    public static <T> T a(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }

    /** arrayOf (the bound fields are arrays). */
    @SafeVarargs
    public static <T> T[] b(T... views) {
        return Utils.arrayOf(views);
    }
}
