// Stand-in for Glide 3's GifDecoder (a class there, an interface here). Only the GIF frame loader names it;
// the app never creates one.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.gifdecoder;

import android.graphics.Bitmap;

/**
 * A source of GIF frames, read one at a time.
 */
public interface GifDecoder {

    /** Moves to the next frame (after the last, back to the first). */
    void advance();

    /** Display time of the current frame in milliseconds. */
    int getNextDelay();

    /**
     * Decodes the current frame into a new bitmap that the caller owns. Called on a loader thread.
     */
    Bitmap getNextFrame();

    /** Index of the current frame. */
    int getCurrentFrameIndex();
}
