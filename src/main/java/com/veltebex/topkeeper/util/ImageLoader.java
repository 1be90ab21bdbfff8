package com.veltebex.topkeeper.util;

import android.app.Activity;
import android.widget.ImageView;

import com.a.a.d.b.b_2;
import com.a.a.e_2;

public class ImageLoader {
    /**
     * The two overloads differ only in the source: a drawable resource id boxed to Integer, or a
     * URL string.
     */
    public static void loadImage(Activity activity, int imageRes, ImageView targetImageView) {
        e_2.a(activity).a(Integer.valueOf(imageRes)).a(b_2.SOURCE).a(targetImageView);
    }

    public static void loadImage(Activity activity, String url, ImageView targetImageView) {
        e_2.a(activity).a(url).a(b_2.SOURCE).a(targetImageView);
    }
}
