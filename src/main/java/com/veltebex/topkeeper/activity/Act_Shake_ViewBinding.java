/*
 * Binds five views of Act_Shake by id into its fields: the title bar, the shake-open switch, the
 * background-mode switch, the distance seek bar and the select-device button. Each lookup uses
 * findRequiredViewAsType, so the layout must contain every one of these ids with a matching view
 * type.
 */
package com.veltebex.topkeeper.activity;

import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

/**
 * Act_Shake_ViewBinding
 */

public class Act_Shake_ViewBinding<T extends Act_Shake> implements Unbinder {

    protected T target;

    public Act_Shake_ViewBinding(T target, View view) {
        this.target = target;
        target.title_bar = Utils.findRequiredViewAsType(view, R.id.title_bar, "field 'title_bar'", TitleBar.class);
        target.shake_open = Utils.findRequiredViewAsType(view, R.id.lock_info_shake_open, "field 'shake_open'", Switch.class);
        target.lock_shake_background_mode = Utils.findRequiredViewAsType(view, R.id.lock_shake_background_mode, "field 'lock_shake_background_mode'", Switch.class);
        target.sk_distance = Utils.findRequiredViewAsType(view, R.id.sk_distance, "field 'sk_distance'", AppCompatSeekBar.class);
        target.btn_select_device = Utils.findRequiredViewAsType(view, R.id.btn_select_device, "field 'btn_select_device'", Button.class);
    }

    @Override
    public void unbind() {
        // Once target is null, a second call stops here; otherwise each bound field is set to null
        // before the reference is dropped.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title_bar = null;
        target.shake_open = null;
        target.lock_shake_background_mode = null;
        target.sk_distance = null;
        target.btn_select_device = null;

        this.target = null;
    }
}
