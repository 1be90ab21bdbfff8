package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.veltebex.topkeeper.R;

/**
 * Shows one device of the visitor-pass device list: the extras "type", "serial", "name" and
 * "effective_date" (Act_VisitorPassDevice), in textViews' order.
 */
public class Act_Device_Details extends BaseActivity {

    /** Type, serial, name, effective date. */
    public TextView[] textViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_details);
        Intent intent = getIntent();
        String[] keys = {"type", "serial", "name", "effective_date"};
        for (int i = 0; i < keys.length; i++) {
            textViews[i].setText(intent.getStringExtra(keys[i]));
        }
    }
}
