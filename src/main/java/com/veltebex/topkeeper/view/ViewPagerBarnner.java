/*
 * Shows one image at a time in a single centre-cropped ImageView and cycles through them on a
 * self-repeating timer. Both setters turn their input into one list of strings that showPage tells
 * apart: drawable ids as decimal text, anything else as a URL. The timer is armed on attach and
 * removed on detach.
 */
package com.veltebex.topkeeper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltebex.topkeeper.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An auto-scrolling banner: shows its images one at a time and moves to the next every
 * PAGE_INTERVAL_MS while it is attached to a window. Images are drawable ids or URLs.
 */
public class ViewPagerBarnner extends FrameLayout {

    private static final long PAGE_INTERVAL_MS = 3000;

    private final ImageView imageView;
    /** Each entry a drawable id or a URL, as AppUtils.loadBannerImage takes it. */
    private final List<String> images = new ArrayList<>();
    private int current;

    /**
     * After each tick the runnable re-posts itself, so the loop keeps running even with no image
     * or only one; it only stops when the view is detached.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // Wraps to the first page, e.g. with 3 images and current 2 it shows (2 + 1) % 3 =
                // 0.
                showPage((current + 1) % images.size());
            }
            postDelayed(this, PAGE_INTERVAL_MS);
        }
    };

    public ViewPagerBarnner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Ids become strings such as "2131165300" so one list can hold both kinds of image.
     */
    public void setImageResources(List<Integer> resIds) {
        List<String> pages = new ArrayList<>();
        for (Integer resId : resIds) {
            pages.add(String.valueOf(resId));
        }
        setPages(pages);
    }

    public void setImageUrls(List<String> urls) {
        setPages(new ArrayList<>(urls));
    }

    private void setPages(List<String> pages) {
        images.clear();
        images.addAll(pages);
        // An empty list leaves the current image on screen, and the timer then does nothing but
        // re-arm.
        if (!images.isEmpty()) {
            showPage(0);
        }
    }

    private void showPage(int index) {
        current = index;
        String image = images.get(index);
        try {
            // Text that parses as an int is taken as a drawable id; a URL fails the parse and goes
            // to the loader instead.
            imageView.setImageResource(Integer.parseInt(image));
        } catch (NumberFormatException e) {
            AppUtils.loadBannerImage(getContext(), image, imageView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a second attach from arming a second timer, which would make the
        // pages turn twice as fast.
        removeCallbacks(nextPage);
        postDelayed(nextPage, PAGE_INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
