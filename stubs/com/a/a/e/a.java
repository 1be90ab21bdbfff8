// Stand-in for the image loader's ActivityFragmentLifecycle (obfuscated com.a.a.e.a, from a Glide 3.x
// build); no registry serves that build. RequestManagerFragment feeds it its start/stop/destroy.
package com.a.a.e;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class a {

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

    /** onStart */
    public void a() {
        isStarted = true;
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onStart();
        }
    }

    /** onStop */
    public void b() {
        isStarted = false;
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onStop();
        }
    }

    /** onDestroy */
    public void c() {
        isDestroyed = true;
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onDestroy();
        }
    }
}
