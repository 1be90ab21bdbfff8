// Stand-in for Glide 3's ImageViewTarget.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.request.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;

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
    public void onResourceReady(R resource, GlideAnimation<? super R> animation) {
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
