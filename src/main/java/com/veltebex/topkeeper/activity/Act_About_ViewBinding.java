/*
 * Binds Act_About's view fields: the constructor looks up each id under the given root view and
 * assigns it into the target's package-visible fields, and unbind sets them back to null. The
 * textViews array is built in the order text1, text2, tv_update, tv_new, which Act_About indexes
 * by position.
 */
package com.veltebex.topkeeper.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;

public class Act_About_ViewBinding<T extends Act_About> implements Unbinder {
  protected T target;

  public Act_About_ViewBinding(T target, View view) {
    this.target = target;

    target.mTvServer = Utils.findRequiredViewAsType(view, R.id.tv_server, "field 'mTvServer'", TextView.class);
    target.iv_logo = Utils.findRequiredViewAsType(view, R.id.iv_logo, "field 'iv_logo'", ImageView.class);
    target.textViews = Utils.arrayOf(new TextView[]{Utils.findRequiredViewAsType(view, R.id.text1, "field 'textViews'", TextView.class), Utils.findRequiredViewAsType(view, R.id.text2, "field 'textViews'", TextView.class), Utils.findRequiredViewAsType(view, R.id.tv_update, "field 'textViews'", TextView.class), Utils.findRequiredViewAsType(view, R.id.tv_new, "field 'textViews'", TextView.class)});
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call finds the target already cleared and returns without touching any
    // field.
    if (target == null) {
      return;
    }

    target.mTvServer = null;
    target.iv_logo = null;
    target.textViews = null;

    this.target = null;
  }
}
