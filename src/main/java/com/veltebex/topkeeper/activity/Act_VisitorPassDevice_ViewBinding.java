/*
 * Butter Knife binding for the device picker: the constructor looks up the title bar and recycler
 * view in the inflated layout and assigns them to the activity's fields, failing if either is
 * missing. unbind clears both fields and refuses a second call.
 */
package com.veltebex.topkeeper.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class Act_VisitorPassDevice_ViewBinding<T extends Act_VisitorPassDevice> implements Unbinder {
  protected T target;

  public Act_VisitorPassDevice_ViewBinding(T target, View source) {
    this.target = target;

    target.title_bar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'title_bar'", TitleBar.class);
    target.recyList = Utils.findRequiredViewAsType(source, R.id.recyList, "field 'recyList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title_bar = null;
    target.recyList = null;

    this.target = null;
  }
}
