// Stand-in for the image loader's Target (from a Glide 3.x build, obfuscated there); no registry
// serves that build.
package com.a.a.h.b;

import android.graphics.drawable.Drawable;

import com.a.a.h.Request;

/**
 * Receives a load's outcome, on the main thread.
 */
public interface Target<R> {

    /** The load starts; placeholder is null when none was set. */
    void onLoadStarted(Drawable placeholder);

    /** The load failed; errorDrawable is the placeholder, or null. */
    void onLoadFailed(Exception e, Drawable errorDrawable);

    /** onResourceReady; animation is always null here. */
    void a(R resource, com.a.a.h.a.c<? super R> animation);

    void setRequest(Request request);

    Request getRequest();
}
