/*
 * Loads a drawable resource or a URL into an ImageView with Glide, bound to the activity's
 * lifecycle. Both overloads cache the source image on disk rather than resized copies.
 */
package com.veltebex.topkeeper.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoader {
    public static void loadImage(Activity activity, int imageRes, ImageView targetImageView) {
        Glide.with(activity).load(Integer.valueOf(imageRes)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(targetImageView);
    }

    public static void loadImage(Activity activity, String url, ImageView targetImageView) {
        Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(targetImageView);
    }
}
