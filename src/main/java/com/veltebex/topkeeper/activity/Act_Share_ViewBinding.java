/*
 * Binds the share screen's five view fields from a source view when constructed, looking each one
 * up by id as a required view of the expected type. unbind clears those fields and drops the
 * target reference. A second call to unbind finds the target already null and returns without
 * doing anything.
 */
package com.veltebex.topkeeper.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class Act_Share_ViewBinding<T extends Act_Share> implements Unbinder {
    protected T target;

    public Act_Share_ViewBinding(T target, View source) {
        this.target = target;

        // The string argument names the field, so a missing or mistyped view can be reported
        // against it.
        target.rv_share = Utils.findRequiredViewAsType(source, R.id.rv_share, "field 'rv_share'", RecyclerView.class);
        target.tvVisitorPwd = Utils.findRequiredViewAsType(source, R.id.tv_visitor_pwd, "field 'tvVisitorPwd'", TextView.class);
        target.title_bar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'title_bar'", TitleBar.class);
        target.btnCopyLink = Utils.findRequiredViewAsType(source, R.id.btn_copy_link, "field 'btnCopyLink'", Button.class);
        target.ivQrCode = Utils.findRequiredViewAsType(source, R.id.iv_qrcode_image, "field 'ivQrCode'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            return;
        }
        target.rv_share = null;
        target.tvVisitorPwd = null;
        target.title_bar = null;
        target.btnCopyLink = null;
        target.ivQrCode = null;
        // Clearing the target last makes later unbind calls stop at the null check above.
        this.target = null;
    }

}
