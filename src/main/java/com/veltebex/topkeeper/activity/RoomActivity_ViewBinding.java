/*
 * Connects RoomActivity's five @BindView fields to the views of its layout. The constructor looks
 * up each id in source with findRequiredViewAsType, which fails if the view is missing or has
 * another type, and assigns it to target. unbind sets every field to null and then drops target,
 * so a second call throws IllegalStateException.
 */
package com.veltebex.topkeeper.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class RoomActivity_ViewBinding<T extends RoomActivity> implements Unbinder {
  protected T target;

  public RoomActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    target.mRvRoom = Utils.findRequiredViewAsType(source, R.id.rv_room, "field 'mRvRoom'", RecyclerView.class);
    target.mIvSelectAll = Utils.findRequiredViewAsType(source, R.id.iv_select_all, "field 'mIvSelectAll'", ImageView.class);
    target.mBtnSelectDevice = Utils.findRequiredViewAsType(source, R.id.btn_select_device, "field 'mBtnSelectDevice'", RelativeLayout.class);
    target.tvSelectDevice = Utils.findRequiredViewAsType(source, R.id.tv_select_device, "field 'tvSelectDevice'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.mRvRoom = null;
    target.mIvSelectAll = null;
    target.mBtnSelectDevice = null;
    target.tvSelectDevice = null;

    this.target = null;
  }
}
