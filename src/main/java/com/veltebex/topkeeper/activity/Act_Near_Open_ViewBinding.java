/*
 * Binds six views from a layout into the fields of an Act_Near_Open screen, and releases them
 * again. The constructor looks up each view by id inside the given source view with Butterknife's
 * required lookup, which fails at bind time if an id is absent or the view has another type.
 * unbind sets every bound field back to null and then drops the target, so each binding object can
 * be unbound only once.
 */
package com.veltebex.topkeeper.activity;

import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class Act_Near_Open_ViewBinding<T extends Act_Near_Open> implements Unbinder {
  protected T target;

  public Act_Near_Open_ViewBinding(T target, View source) {
    this.target = target;

    target.title_bar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'title_bar'",TitleBar.class);
      target.near_open =  Utils.findRequiredViewAsType(source, R.id.lock_info_near_open, "field 'near_open'",Switch.class);
      target.near_distance =  Utils.findRequiredViewAsType(source, R.id.near_distance, "field 'near_distance'",AppCompatSeekBar.class);
      target.btn_select_device =  Utils.findRequiredViewAsType(source, R.id.btn_select_device, "field 'btn_select_device'",Button.class);
      target.is_open_space_enable =  Utils.findRequiredViewAsType(source, R.id.is_open_space_enable, "field 'is_open_space_enable'",Switch.class);
      target.et_open_space_second =Utils.findRequiredViewAsType(source, R.id.et_open_space_second,  "field 'et_open_space_second'",EditText.class);

  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is null only after an earlier unbind, so a second call ends here instead of
    // silently clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title_bar = null;
    target.near_open = null;
    target.near_distance = null;
    target.btn_select_device = null;
    target.is_open_space_enable = null;
    target.et_open_space_second = null;

    // Clearing the target is what arms the check above for any later call.
    this.target = null;
  }
}
