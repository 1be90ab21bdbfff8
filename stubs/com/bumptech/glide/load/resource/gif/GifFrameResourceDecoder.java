// Stand-in for Glide 3's GifFrameResourceDecoder, used by GifFrameLoader.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.load.resource.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.io.IOException;

/**
 * Reads the GIF decoder's current frame; a frame no longer shown goes to the bitmap pool.
 */
class GifFrameResourceDecoder implements ResourceDecoder<GifDecoder, Bitmap> {

    private final BitmapPool bitmapPool;

    GifFrameResourceDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Bitmap decode(GifDecoder source, int width, int height) throws IOException {
        Bitmap frame = source.getNextFrame();
        if (frame == null) {
            throw new IOException("GIF frame " + source.getCurrentFrameIndex() + " could not be decoded");
        }
        return frame;
    }

    @Override
    public void release(Bitmap resource) {
        bitmapPool.put(resource);
    }
}
