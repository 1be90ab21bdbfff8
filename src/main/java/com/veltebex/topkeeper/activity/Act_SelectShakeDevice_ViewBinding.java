/*
 * Binds the views of Act_SelectShakeDevice. The title bar goes into titleBar, and three buttons go
 * into btnList in the same order as the activity's @BindViews ids: select-all, select-none,
 * select-opposite. The activity's onClick tells the buttons apart by their ids. unbind sets both
 * fields and the target to null, and a second call throws IllegalStateException.
 */
package com.veltebex.topkeeper.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

/**
 * Act_SelectShakeDevice_ViewBinding
 */

public class Act_SelectShakeDevice_ViewBinding<T extends Act_SelectShakeDevice> implements Unbinder {

    protected T target;

    public Act_SelectShakeDevice_ViewBinding(T target, View view) {
        this.target = target;
        target.titleBar = Utils.findRequiredViewAsType(view, R.id.title_bar, "field 'titleBar'", TitleBar.class);
        target.btnList = Utils.arrayOf(
                Utils.findRequiredViewAsType(view, R.id.iv_select_all, "field 'btnList'", Button.class),
                Utils.findRequiredViewAsType(view, R.id.btn_select_none, "field 'btnList'", Button.class),
                Utils.findRequiredViewAsType(view, R.id.btn_select_opposite, "field 'btnList'", Button.class)
        );
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleBar = null;
        target.btnList = null;

        this.target = null;
    }
}
