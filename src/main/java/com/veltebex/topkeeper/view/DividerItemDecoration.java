package com.veltebex.topkeeper.view;

import android.content.Context;

/**
 * The list divider of the app's record and device lists: the support library's divider, set from
 * a drawable resource. Orientation 1 is vertical (a divider below each item), 0 horizontal.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    private final Context context;

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        this.context = context;
    }

    /**
     * Draws the drawable with this resource id between the items.
     */
    public void setDrawable(int resId) {
        setDrawable(context.getResources().getDrawable(resId));
    }
}
