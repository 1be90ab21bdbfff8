// Stand-in for the image loader's ImageView target (from a Glide 3.x build, obfuscated there); no
// registry serves that build.
package com.a.a.h.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.a.a.h.Request;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows the placeholder while loading and on failure, then the loaded Drawable or Bitmap. The
 * request is kept per view, so a new load into the same view clears the previous one.
 */
public class ImageViewTarget<R> implements Target<R> {

    private static final Map<ImageView, Request> REQUESTS = new WeakHashMap<>();

    private final ImageView view;

    public ImageViewTarget(ImageView view) {
        this.view = view;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        if (errorDrawable != null) {
            view.setImageDrawable(errorDrawable);
        }
    }

    @Override
    public void a(R resource, com.a.a.h.a.c<? super R> animation) {
        if (resource instanceof Drawable) {
            view.setImageDrawable((Drawable) resource);
        } else if (resource instanceof Bitmap) {
            view.setImageBitmap((Bitmap) resource);
        } else {
            throw new IllegalArgumentException("An ImageView cannot show " + resource);
        }
    }

    @Override
    public void setRequest(Request request) {
        if (request == null) {
            REQUESTS.remove(view);
        } else {
            REQUESTS.put(view, request);
        }
    }

    @Override
    public Request getRequest() {
        return REQUESTS.get(view);
    }
}
