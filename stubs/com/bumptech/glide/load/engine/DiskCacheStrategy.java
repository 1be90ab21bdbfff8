// Stand-in for Glide 3's DiskCacheStrategy.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.load.engine;

/**
 * Whether a load keeps its source data in the disk cache. This stand-in keeps no cache of
 * transformed results, so ALL caches what SOURCE does.
 */
public enum DiskCacheStrategy {
    ALL(true),
    SOURCE(true),
    NONE(false);

    private final boolean cacheSource;

    DiskCacheStrategy(boolean cacheSource) {
        this.cacheSource = cacheSource;
    }

    public boolean cacheSource() {
        return cacheSource;
    }
}
