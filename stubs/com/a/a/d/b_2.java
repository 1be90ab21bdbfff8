// Stand-in for the image loader's Encoder (obfuscated com.a.a.d.b_2, from a Glide 3.x build); no
// registry serves that build.
package com.a.a.d;

import java.io.OutputStream;

/**
 * Writes loaded data to the disk cache.
 */
public interface b_2<T> {

    /**
     * Writes data to os; false when nothing was written (then the cache entry is dropped).
     */
    boolean a(T data, OutputStream os);
}
