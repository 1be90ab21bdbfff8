// Stand-in for the image loader's GIF decoder type (obfuscated com.a.a.b.a, from a Glide 3.x build);
// no registry serves that build. Only the GIF frame loader names it; the app never creates one.
package com.a.a.b;

import android.graphics.Bitmap;

/**
 * A source of GIF frames, read one at a time.
 */
public interface a {

    /** Moves to the next frame (after the last, back to the first). */
    void a();

    /** Display time of the current frame in milliseconds. */
    int b();

    /**
     * Decodes the current frame into a new bitmap that the caller owns. Called on a loader thread.
     */
    Bitmap c();

    /** Index of the current frame. */
    int d();
}
