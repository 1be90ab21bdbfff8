// Stand-in for the image loader's SimpleTarget (obfuscated com.a.a.h.b.g, from a Glide 3.x build);
// no registry serves that build.
package com.a.a.h.b;

import android.graphics.drawable.Drawable;

import com.a.a.h.Request;

/**
 * A target that only needs the resource: start and failure are ignored.
 */
public abstract class g<Z> implements Target<Z> {

    private Request request;

    @Override
    public void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public Request getRequest() {
        return request;
    }
}
