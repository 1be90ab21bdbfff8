// Stand-in for Glide 3's Target.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * Receives a load's outcome, on the main thread.
 */
public interface Target<R> {

    /** The load starts; placeholder is null when none was set. */
    void onLoadStarted(Drawable placeholder);

    /** The load failed; errorDrawable is the placeholder, or null. */
    void onLoadFailed(Exception e, Drawable errorDrawable);

    /** Animation is always null here. */
    void onResourceReady(R resource, GlideAnimation<? super R> animation);

    void setRequest(Request request);

    Request getRequest();
}
