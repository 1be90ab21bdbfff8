// Stand-in for Glide 3's NullEncoder.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.load.resource;

import com.bumptech.glide.load.Encoder;

import java.io.OutputStream;

/**
 * An encoder that writes nothing, for data that must not go to the disk cache.
 */
public class NullEncoder<T> implements Encoder<T> {

    private static final NullEncoder<?> NULL_ENCODER = new NullEncoder<>();

    @SuppressWarnings("unchecked")
    public static <T> NullEncoder<T> get() {
        return (NullEncoder<T>) NULL_ENCODER;
    }

    @Override
    public boolean encode(T data, OutputStream os) {
        return false;
    }
}
