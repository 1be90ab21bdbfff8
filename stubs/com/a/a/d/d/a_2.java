// Stand-in for the image loader's NullEncoder (obfuscated com.a.a.d.d.a_2, from a Glide 3.x build);
// no registry serves that build.
package com.a.a.d.d;

import com.a.a.d.b_2;

import java.io.OutputStream;

/**
 * An encoder that writes nothing, for data that must not go to the disk cache.
 */
public class a_2<T> implements b_2<T> {

    private static final a_2<?> NULL_ENCODER = new a_2<>();

    @SuppressWarnings("unchecked")
    public static <T> a_2<T> b() {
        return (a_2<T>) NULL_ENCODER;
    }

    @Override
    public boolean a(T data, OutputStream os) {
        return false;
    }
}
