// Stand-in for Glide 3's ResourceDecoder (decoding to the resource itself, with a release for it).
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.load;

import java.io.IOException;

/**
 * Turns loaded data into the resource that a target shows.
 */
public interface ResourceDecoder<T, Z> {

    /**
     * Decodes source; width and height of 0 mean the original size. Runs on a loader thread
     * unless the load is local.
     */
    Z decode(T source, int width, int height) throws IOException;

    /**
     * Gives back a resource that this decoder made once its target no longer shows it. Resources
     * kept in the memory cache are never released.
     */
    void release(Z resource);
}
