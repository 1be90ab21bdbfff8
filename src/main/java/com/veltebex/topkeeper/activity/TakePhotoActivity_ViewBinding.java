/*
 * Connects TakePhotoActivity's four @BindView fields to the views of its layout. The constructor
 * looks up each id in source and assigns it, failing if a view is missing or has another type.
 * unbind clears the four fields and then target, so calling it a second time throws
 * IllegalStateException.
 */
package com.veltebex.topkeeper.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class TakePhotoActivity_ViewBinding<T extends TakePhotoActivity> implements Unbinder {
  protected T target;

  public TakePhotoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    target.mBtnTakePhoto = Utils.findRequiredViewAsType(source, R.id.btn_take_photo, "field 'mBtnTakePhoto'", Button.class);
    target.mIvPicture = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'mIvPicture'", ImageView.class);
    target.mTvPrompt = Utils.findRequiredViewAsType(source, R.id.tv_prompt, "field 'mTvPrompt'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.mBtnTakePhoto = null;
    target.mIvPicture = null;
    target.mTvPrompt = null;

    this.target = null;
  }
}
