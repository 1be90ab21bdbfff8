/*
 * Finds the title bar and the record ListView in the root view by id and stores them in the target
 * activity. A lookup throws if either view is absent or has another type. unbind nulls both fields
 * and then the target, and a second call throws.
 */
package com.veltebex.topkeeper.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class RecordManageActivity_ViewBinding<T extends RecordManageActivity> implements Unbinder {
  protected T target;

  public RecordManageActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    target.mLvRecordManage = Utils.findRequiredViewAsType(source, R.id.lv_record_manage, "field 'mLvRecordManage'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.mLvRecordManage = null;

    this.target = null;
  }
}
