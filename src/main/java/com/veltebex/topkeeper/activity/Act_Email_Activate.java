/*
 * Shows an email-activation notice whose submit button opens the login screen chosen by
 * DeviceTypeUtil and closes this one.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.LogUtil;

public class Act_Email_Activate extends BaseActivity {
    private TextView emailHint = null;
    private Button submitButton = null;

    public void click(View v) {
        switch (v.getId()) {
            // finish() after startActivity removes this screen from the back stack, so Back from
            // the login screen does not return here. No other view id does anything.
            case R.id.bt_register_submit:
                Intent i = new Intent(this, DeviceTypeUtil.getLoginActivityClass());
                LogUtil.verbose("leave success");
                startActivity(i);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_email_atcivate);
        LogUtil.verbose("come success");
        emailHint = (TextView) findViewById(R.id.email_hint);
        submitButton = (Button) findViewById(R.id.bt_register_submit);
    }
}
