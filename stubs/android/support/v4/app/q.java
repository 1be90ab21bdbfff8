// Stand-in for the obfuscated support FragmentActivity class `android.support.v4.app.q` (support-v4 AAR):
// the same activity as FragmentActivity under its shrunk name.
package android.support.v4.app;

public class q extends FragmentActivity {
}
