// Stand-in for the multidex support library (android.support.multidex, an AAR): a JVM host loads every class
// from one class path, so install has nothing to do.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
