/*
 * Binds Act_BlackList's titleBar from the given source view and clears it on unbind, releasing the
 * activity reference.
 */
package com.veltebex.topkeeper.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class Act_BlackList_ViewBinding<T extends Act_BlackList> implements Unbinder {
    protected T target;

    public Act_BlackList_ViewBinding(T target, View source) {
        this.target = target;

        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleBar = null;

        this.target = null;
    }
}
