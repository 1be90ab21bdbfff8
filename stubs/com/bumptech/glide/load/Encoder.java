// Stand-in for Glide 3's Encoder.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.load;

import java.io.OutputStream;

/**
 * Writes loaded data to the disk cache.
 */
public interface Encoder<T> {

    /**
     * Writes data to os; false when nothing was written (then the cache entry is dropped).
     */
    boolean encode(T data, OutputStream os);
}
