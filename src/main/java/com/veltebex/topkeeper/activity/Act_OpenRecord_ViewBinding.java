/*
 * Assigns the RecyclerView with id recyList into an Act_OpenRecord when constructed, failing if
 * the id is absent, and on unbind nulls that field and drops the target, throwing if unbind is
 * called a second time.
 */
package com.veltebex.topkeeper.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;

public class Act_OpenRecord_ViewBinding<T extends Act_OpenRecord> implements Unbinder {
  protected T target;

  public Act_OpenRecord_ViewBinding(T target, View source) {
    this.target = target;

    target.recyList = Utils.findRequiredViewAsType(source, R.id.recyList, "field 'recyList'", RecyclerView.class);

  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyList = null;

    this.target = null;
  }
}
