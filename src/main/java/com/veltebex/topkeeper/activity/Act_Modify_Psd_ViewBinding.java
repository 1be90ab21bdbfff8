/*
 * Binds the password screen's views by id into Act_Modify_Psd's fields, and clears them again in
 * unbind, under ButterKnife's Unbinder contract.
 */
package com.veltebex.topkeeper.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class Act_Modify_Psd_ViewBinding<T extends Act_Modify_Psd> implements Unbinder {
    protected T target;

    public Act_Modify_Psd_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is required: a missing view, or one of the wrong type, fails here rather
        // than later as a null field.
        target.modify_title_bar = Utils.findRequiredViewAsType(source, R.id.modify_title_bar, "field 'modify_title_bar'", TitleBar.class);
        target.et_old_pwd = Utils.findRequiredViewAsType(source, R.id.et_old_pwd, "field 'et_old_pwd'", EditText.class);
        target.et_new_pwd = Utils.findRequiredViewAsType(source, R.id.et_new_pwd, "field 'et_new_pwd'", EditText.class);
        target.et_new_pwd2 = Utils.findRequiredViewAsType(source, R.id.et_new_pwd2, "field 'et_new_pwd2'", EditText.class);
        target.btn_commit_modify = Utils.findRequiredViewAsType(source, R.id.btn_commit_modify, "field 'btn_commit_modify'", Button.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.modify_title_bar = null;
        target.et_old_pwd = null;
        target.et_new_pwd = null;
        target.et_new_pwd2 = null;
        target.btn_commit_modify = null;

        // Dropping target marks the binding as cleared for the check above.
        this.target = null;
    }
}
