// Stand-in for Glide 3's GlideAnimation.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.request.animation;

/**
 * How a target animates a new resource in. This stand-in animates nothing: targets receive null.
 */
public interface GlideAnimation<R> {
}
