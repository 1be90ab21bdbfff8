// Stand-in for the image loader's GIF frame decoder (obfuscated com.a.a.d.d.d.h, from a Glide 3.x
// build); no registry serves that build. Used by GifFrameLoader.
package com.a.a.d.d.d;

import android.graphics.Bitmap;

import com.a.a.d.ResourceDecoder;

import java.io.IOException;

/**
 * Reads the GIF decoder's current frame; a frame no longer shown goes to the bitmap pool.
 */
class h implements ResourceDecoder<com.a.a.b.a, Bitmap> {

    private final com.a.a.d.b.a.c bitmapPool;

    h(com.a.a.d.b.a.c bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Bitmap decode(com.a.a.b.a source, int width, int height) throws IOException {
        Bitmap frame = source.c();
        if (frame == null) {
            throw new IOException("GIF frame " + source.d() + " could not be decoded");
        }
        return frame;
    }

    @Override
    public void release(Bitmap resource) {
        bitmapPool.a(resource);
    }
}
