// Stand-in for the support-v4 LocalBroadcastManager (an AAR). The app only declares a field of this type and
// never obtains one, so the stand-in is the bare type.
package android.support.v4.content;

public final class LocalBroadcastManager {
    private LocalBroadcastManager() {
    }
}
