// Stand-in for the image loader's BitmapPool (obfuscated com.a.a.d.b.a.c, from a Glide 3.x build);
// no registry serves that build.
package com.a.a.d.b.a;

import android.graphics.Bitmap;

/**
 * Where bitmaps go when no target shows them any more. This stand-in keeps none for reuse: a bitmap
 * put here is recycled (as the library's pool of size zero does).
 */
public class c {

    public void a(Bitmap bitmap) {
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
