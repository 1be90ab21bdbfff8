// Stand-in for the obfuscated support-v4 class `android.support.v4.content.f` (LocalBroadcastManager). The app
// only declares a field of this type and never obtains one, so the stand-in is the bare type.
package android.support.v4.content;

public final class f {
    private f() {
    }
}
