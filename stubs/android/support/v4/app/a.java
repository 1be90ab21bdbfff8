// Stand-in for the obfuscated support class `android.support.v4.app.a` (ActivityCompat in the support-v4 AAR):
// only its nested callback interface is used; `a_2` is ActivityCompat.OnRequestPermissionsResultCallback.
package android.support.v4.app;

public class a {
    protected a() {
    }

    public interface a_2 {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
