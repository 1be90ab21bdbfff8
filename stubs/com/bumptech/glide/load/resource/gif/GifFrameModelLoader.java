// Stand-in for Glide 3's GifFrameModelLoader, used by GifFrameLoader.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.load.resource.gif;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * The GIF decoder is its own data: the frame decoder reads the frame from it.
 */
class GifFrameModelLoader implements ModelLoader<GifDecoder, GifDecoder> {

    @Override
    public GifDecoder load(GifDecoder model, int width, int height) {
        return model;
    }
}
