// Stand-in for Glide 3's Transformation (transforming the resource itself).
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.load;

/**
 * Changes a decoded resource, e.g. crops a bitmap. Runs on a loader thread.
 */
public interface Transformation<T> {

    T transform(T resource, int outWidth, int outHeight);
}
