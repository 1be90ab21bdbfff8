// Stand-in for Glide 3's ModelLoader, reduced to one load method.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.load.model;

/**
 * Fetches the data of a model (e.g. the bytes behind a URL).
 */
public interface ModelLoader<A, T> {

    /**
     * Runs on a loader thread unless the load is local; throws when the data cannot be had.
     */
    T load(A model, int width, int height) throws Exception;
}
