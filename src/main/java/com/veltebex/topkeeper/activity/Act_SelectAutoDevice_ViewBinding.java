/*
 * Binds the views of Act_SelectAutoDevice. The constructor finds the title bar and three buttons
 * inside the given view and stores them in the target's fields. The buttons go into btnList in the
 * order select-all, select-none, select-opposite. unbind clears those fields and the target
 * reference, and a second call to unbind throws IllegalStateException.
 */
package com.veltebex.topkeeper.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class Act_SelectAutoDevice_ViewBinding<T extends Act_SelectAutoDevice> implements Unbinder {

    protected T target;

    public Act_SelectAutoDevice_ViewBinding(T target, View view) {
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
