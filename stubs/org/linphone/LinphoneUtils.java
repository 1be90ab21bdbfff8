// Stand-in for linphone-android's org.linphone.LinphoneUtils (no jar is served): call-list helper.
package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.util.Arrays;
import java.util.List;

public final class LinphoneUtils {

    private LinphoneUtils() {
    }

    /** The core's calls, as a list. */
    public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
        return Arrays.asList(lc.getCalls());
    }
}
