/*
 * Binds RecordDoorAdapter.ItemViewHolder's fields to views in a row. The constructor looks up each
 * id in the source view and fails if one is missing or of another type, and unbind() clears the
 * fields again.
 */
package com.veltebex.topkeeper.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;

public class RecordDoorAdapter$ItemViewHolder_ViewBinding<T extends RecordDoorAdapter.ItemViewHolder> implements Unbinder {
  protected T target;

  public RecordDoorAdapter$ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerview_record_list_item = Utils.findRequiredViewAsType(source, R.id.recyclerview_record_list_item, "field 'recyclerview_record_list_item'", RelativeLayout.class);
    // The list order is date, time, title, open state, and RecordDoorAdapter indexes tvList by
    // this order.
    target.tvList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tv_item_date, "field 'tvList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_item_time, "field 'tvList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'tvList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_item_open_state, "field 'tvList'", TextView.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerview_record_list_item = null;
    target.tvList = null;

    this.target = null;
  }
}
