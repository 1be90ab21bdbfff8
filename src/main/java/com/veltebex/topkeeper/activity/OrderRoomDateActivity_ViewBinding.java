/*
 * Finds the title bar and the date picker in the root view by id and stores them in the target. A
 * lookup throws when either view is missing or has another type. unbind nulls both fields.
 */
package com.veltebex.topkeeper.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.aigestudio.datepicker.views.DatePicker;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class OrderRoomDateActivity_ViewBinding<T extends OrderRoomDateActivity> implements Unbinder {
  protected T target;

  public OrderRoomDateActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titlebar'", TitleBar.class);
    target.mPicker = Utils.findRequiredViewAsType(source, R.id.main_dp, "field 'mPicker'", DatePicker.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Once the first unbind has nulled target, any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlebar = null;
    target.mPicker = null;

    this.target = null;
  }
}
