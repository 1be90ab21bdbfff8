// Stand-in for the obfuscated support Fragment class `android.support.v4.app.p` (same AAR as Fragment):
// it is the support Fragment under its shrunk name, so it simply is one.
package android.support.v4.app;

public class p extends Fragment {
}
