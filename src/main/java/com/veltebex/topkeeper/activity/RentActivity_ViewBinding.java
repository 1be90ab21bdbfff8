/*
 * Connects RentActivity's @BindView fields to the views of its layout: the constructor looks up
 * each id in source and assigns it, and unbind clears the fields again. Because unbind drops
 * target, calling it a second time throws IllegalStateException.
 */
package com.veltebex.topkeeper.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class RentActivity_ViewBinding<T extends RentActivity> implements Unbinder {
  protected T target;

  public RentActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    target.mLvRent = Utils.findRequiredViewAsType(source, R.id.lv_rent, "field 'mLvRent'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.mLvRent = null;

    this.target = null;
  }
}
