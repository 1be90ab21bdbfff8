// Stand-in for the image loader's Request (from a Glide 3.x build, obfuscated there); no registry
// serves that build.
package com.a.a.h;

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
