package com.veltebex.topkeeper.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtils {
    /**
     * Finds a child view by id, caching the lookups in a SparseArray kept as the parent view's tag.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildView(View view, int id) {
        // The view's tag slot holds the cache, so any other tag object on the view fails this
        // cast.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if(null == holder) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View childView = holder.get(id);
        // A missing id caches null, so it is looked up again on every call.
        if(null == childView) {
            childView = view.findViewById(id);
            holder.put(id, childView);
        }

        return (T) childView;
    }
}
