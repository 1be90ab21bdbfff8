// Stand-in for the image loader's Key (obfuscated com.a.a.d.c_2, from a Glide 3.x build); no
// registry serves that build.
package com.a.a.d;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Identifies a load (used as its signature). Implementations define equals and hashCode, which key
 * the memory cache.
 */
public interface c_2 {

    /**
     * Adds this key's bytes to the digest that names the disk cache entry. Called only for loads
     * that use the disk cache.
     */
    void a(MessageDigest messageDigest) throws UnsupportedEncodingException;
}
