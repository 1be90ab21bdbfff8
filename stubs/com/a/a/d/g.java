// Stand-in for the image loader's Transformation (obfuscated com.a.a.d.g, from a Glide 3.x build);
// no registry serves that build.
package com.a.a.d;

/**
 * Changes a decoded resource, e.g. crops a bitmap. Runs on a loader thread.
 */
public interface g<T> {

    T a(T resource, int outWidth, int outHeight);
}
