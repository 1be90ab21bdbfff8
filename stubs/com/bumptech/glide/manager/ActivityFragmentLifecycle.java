// Stand-in for Glide 3's ActivityFragmentLifecycle: RequestManagerFragment feeds it its start/stop/destroy.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.manager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class ActivityFragmentLifecycle {

    private final Set<LifecycleListener> listeners = new LinkedHashSet<>();
    private boolean isStarted;
    private boolean isDestroyed;

    /**
     * Adds a listener and tells it the current state at once: destroyed, started or else stopped.
     */
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
        if (isDestroyed) {
            listener.onDestroy();
        } else if (isStarted) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    public void onStart() {
        isStarted = true;
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onStart();
        }
    }

    public void onStop() {
        isStarted = false;
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onStop();
        }
    }

    public void onDestroy() {
        isDestroyed = true;
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onDestroy();
        }
    }
}
