// Stand-in for Glide 3's LifecycleListener.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.manager;

/**
 * Told of the start, stop and destruction of what a request manager is bound to.
 */
public interface LifecycleListener {

    void onStart();

    void onStop();

    void onDestroy();
}
