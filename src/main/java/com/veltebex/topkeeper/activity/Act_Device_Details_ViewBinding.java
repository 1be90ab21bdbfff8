/*
 * Looks up four TextViews by id and stores them on Act_Device_Details as one textViews array,
 * which unbind clears along with the activity reference.
 */
package com.veltebex.topkeeper.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;

public class Act_Device_Details_ViewBinding<T extends Act_Device_Details> implements Unbinder {
    protected T target;

    public Act_Device_Details_ViewBinding(T target, View source) {
        this.target = target;

        // The array order is fixed: index 0 is type, 1 serial, 2 name, 3 effective date. Code that
        // indexes textViews depends on this order.
        target.textViews = Utils.arrayOf(
            Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'textViews'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv_serial, "field 'textViews'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'textViews'", TextView.class),
            Utils.findRequiredViewAsType(source, R.id.tv_effective_date, "field 'textViews'", TextView.class));
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.textViews = null;

        this.target = null;
    }
}
