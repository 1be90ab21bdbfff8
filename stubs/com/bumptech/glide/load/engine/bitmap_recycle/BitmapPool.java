// Stand-in for Glide 3's BitmapPool (an interface there; here one class that keeps nothing).
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.load.engine.bitmap_recycle;

import android.graphics.Bitmap;

/**
 * Where bitmaps go when no target shows them any more. This stand-in keeps none for reuse: a bitmap
 * put here is recycled (as the library's pool of size zero does).
 */
public class BitmapPool {

    public void put(Bitmap bitmap) {
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
