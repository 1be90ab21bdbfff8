/*
 * Binds ScanListRVAdapter.ItemViewHolder's layout and its two text views to a row's views, failing
 * at construction if an id is missing, and clears them again in unbind().
 */
package com.veltebex.topkeeper.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;

public class ScanListRVAdapter$ItemViewHolder_ViewBinding<T extends ScanListRVAdapter.ItemViewHolder> implements Unbinder {
  protected T target;

  public ScanListRVAdapter$ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.item_activity_layout = Utils.findRequiredViewAsType(source, R.id.item_activity_layout, "field 'item_activity_layout'", LinearLayout.class);
    // The array order is the name view, then the second text view; ScanListRVAdapter writes the
    // MAC to index 0 and the signal value to index 1.
    target.tvLists = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.tv_item_name, "field 'tvLists'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_item_add, "field 'tvLists'", TextView.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.item_activity_layout = null;
    target.tvLists = null;

    this.target = null;
  }
}
