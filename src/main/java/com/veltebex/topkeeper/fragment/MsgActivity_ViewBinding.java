/*
 * Assigns MsgActivity's titleBar from a source view and clears it again in unbind(). unbind()
 * works once. A second call throws IllegalStateException because target is already null.
 */
package com.veltebex.topkeeper.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class MsgActivity_ViewBinding<T extends MsgActivity> implements Unbinder {
    protected T target;

    public MsgActivity_ViewBinding(T target, View source) {
        this.target = target;
        // Throws if no view with title_bar exists or it is not a TitleBar. The quoted field name
        // is only used in that error message.
        target.titleBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleBar = null;

        // Nulling target is what makes a repeated unbind() fail at the check above.
        this.target = null;
    }
}
