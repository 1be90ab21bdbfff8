// Stand-in for the image loader's model loader (from a Glide 3.x build, obfuscated there); no
// registry serves that build.
package com.a.a.d;

/**
 * Fetches the data of a model (e.g. the bytes behind a URL).
 */
public interface ModelLoader<A, T> {

    /**
     * Runs on a loader thread unless the load is local; throws when the data cannot be had.
     */
    T load(A model, int width, int height) throws Exception;
}
