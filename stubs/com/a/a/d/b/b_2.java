// Stand-in for the image loader's DiskCacheStrategy (obfuscated com.a.a.d.b.b_2, from a Glide 3.x
// build); no registry serves that build.
package com.a.a.d.b;

/**
 * Whether a load keeps its source data in the disk cache. This stand-in keeps no cache of
 * transformed results, so ALL caches what SOURCE does.
 */
public enum b_2 {
    ALL(true),
    SOURCE(true),
    NONE(false);

    private final boolean cacheSource;

    b_2(boolean cacheSource) {
        this.cacheSource = cacheSource;
    }

    public boolean cacheSource() {
        return cacheSource;
    }
}
