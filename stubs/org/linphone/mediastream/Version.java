// Stand-in for linphone's mediastreamer org.linphone.mediastream.Version (no jar is served): Android API level test.
package org.linphone.mediastream;

import android.os.Build;

public final class Version {

    private Version() {
    }

    public static boolean sdkAboveOrEqual(int version) {
        return Build.VERSION.SDK_INT >= version;
    }
}
