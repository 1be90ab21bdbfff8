// Stand-in for Glide 3's Request.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.request;

/**
 * One load into one target. All calls come on the main thread.
 */
public interface Request {

    /** Starts the load (again after pause). */
    void begin();

    /** Stops a running load so that begin can start it again. */
    void pause();

    /** Stops the load for good and releases what it delivered. */
    void clear();

    boolean isRunning();

    boolean isComplete();
}
