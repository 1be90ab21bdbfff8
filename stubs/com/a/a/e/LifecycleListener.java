// Stand-in for the image loader's lifecycle listener (from a Glide 3.x build, obfuscated there); no
// registry serves that build.
package com.a.a.e;

/**
 * Told of the start, stop and destruction of what a request manager is bound to.
 */
public interface LifecycleListener {

    void onStart();

    void onStop();

    void onDestroy();
}
