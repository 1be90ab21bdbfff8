// Stand-in for the image loader's GIF frame model loader (obfuscated com.a.a.d.d.d.g, from a Glide
// 3.x build); no registry serves that build. Used by GifFrameLoader.
package com.a.a.d.d.d;

import com.a.a.d.ModelLoader;

/**
 * The GIF decoder is its own data: the frame decoder reads the frame from it.
 */
class g implements ModelLoader<com.a.a.b.a, com.a.a.b.a> {

    @Override
    public com.a.a.b.a load(com.a.a.b.a model, int width, int height) {
        return model;
    }
}
