// Stand-in for the image loader's GlideAnimation (obfuscated com.a.a.h.a.c, from a Glide 3.x build);
// no registry serves that build.
package com.a.a.h.a;

/**
 * How a target animates a new resource in. This stand-in animates nothing: targets receive null.
 */
public interface c<R> {
}
