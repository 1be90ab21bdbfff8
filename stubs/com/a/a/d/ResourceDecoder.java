// Stand-in for the image loader's resource decoder (from a Glide 3.x build, obfuscated there); no
// registry serves that build.
package com.a.a.d;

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
