// Stand-in for Glide 3's Key.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.load;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Identifies a load (used as its signature). Implementations define equals and hashCode, which key
 * the memory cache.
 */
public interface Key {

    /**
     * Adds this key's bytes to the digest that names the disk cache entry. Called only for loads
     * that use the disk cache.
     */
    void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException;
}
