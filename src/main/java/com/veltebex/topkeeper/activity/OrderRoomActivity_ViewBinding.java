/*
 * Finds each of the activity's bound views in the given root view by its id, stores it in the
 * matching field of the target, and clears those fields again on unbind. findRequiredViewAsType
 * throws when an id is absent or the view has another type, so the layout must contain all ten
 * views. unbind may be called once only.
 */
package com.veltebex.topkeeper.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class OrderRoomActivity_ViewBinding<T extends OrderRoomActivity> implements Unbinder {
  protected T target;

  public OrderRoomActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message raised when a lookup fails.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titlebar'", TitleBar.class);
    target.mRlChooseRoom = Utils.findRequiredViewAsType(source, R.id.rl_choose_room, "field 'mRlChooseRoom'", RelativeLayout.class);
    target.mTvChooseRoom = Utils.findRequiredViewAsType(source, R.id.tv_choose_room, "field 'mTvChooseRoom'", TextView.class);
    target.mRvRoomNumber = Utils.findRequiredViewAsType(source, R.id.rv_room_number, "field 'mRvRoomNumber'", RecyclerView.class);
    target.mRlRoomTime = Utils.findRequiredViewAsType(source, R.id.rl_room_time, "field 'mRlRoomTime'", RelativeLayout.class);
    target.mTvChooseRoomTime = Utils.findRequiredViewAsType(source, R.id.tv_choose_room_time, "field 'mTvChooseRoomTime'", TextView.class);
    target.mRvRoomTime = Utils.findRequiredViewAsType(source, R.id.rv_room_time, "field 'mRvRoomTime'", RecyclerView.class);
    target.mBtnOrderRoom = Utils.findRequiredViewAsType(source, R.id.btn_order_room, "field 'mBtnOrderRoom'", Button.class);
    target.mTvRoomDate = Utils.findRequiredViewAsType(source, R.id.tv_room_date, "field 'mTvRoomDate'", TextView.class);
    target.mRlOrderRoom = Utils.findRequiredViewAsType(source, R.id.rl_order_room, "field 'mRlOrderRoom'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null, because the first call clears it at the end, and so
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlebar = null;
    target.mRlChooseRoom = null;
    target.mTvChooseRoom = null;
    target.mRvRoomNumber = null;
    target.mRlRoomTime = null;
    target.mTvChooseRoomTime = null;
    target.mRvRoomTime = null;
    target.mBtnOrderRoom = null;
    target.mTvRoomDate = null;
    target.mRlOrderRoom = null;

    // Clearing the reference releases the activity and marks this binding as spent for the guard
    // above.
    this.target = null;
  }
}
