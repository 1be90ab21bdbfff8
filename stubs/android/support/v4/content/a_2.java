// Stand-in for an obfuscated support-v4 ContextCompat class (named `a_2` in this tree): b(Context, String) is
// checkSelfPermission.
package android.support.v4.content;

import android.content.Context;

public class a_2 {
    protected a_2() {
    }

    /** checkSelfPermission(Context, String) */
    public static int b(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
