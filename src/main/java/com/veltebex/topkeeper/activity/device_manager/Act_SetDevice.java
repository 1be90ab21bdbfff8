/*
 * Finds the device in onCreate and closes with a toast if it is absent. The set button reads the
 * two radio groups and the delay field into a Bundle under SDK keys and calls configLock. The
 * immediate return and the later callback both use 0 for success. The screen stays open either
 * way, so the settings can be written again.
 */
package com.veltebex.topkeeper.activity.device_manager;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseActivity;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.util.DeviceConverter;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.intelligoo.sdk.DeviceSdkClient;
import com.intelligoo.sdk.SdkListeners;

/**
 * Lock settings written to the device over BLE: the Wiegand format (26 or 34), the open delay in
 * seconds and the control way (0 electric lock, 1 electric button, as the system info shows it).
 * The device is named by the SN extra, looked up under the current username.
 */
public class Act_SetDevice extends BaseActivity {

    /**
     * Looked up once. If it is null, onCreate ends before the set button is wired.
     */
    private AccessDevBean device;
    private RadioGroup wiegandGroup;
    private RadioGroup controlGroup;
    private EditText openDelayEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_device);

        String deviceSn = getIntent().getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN");
        device = new AccessDeviceDao(getApplicationContext()).findDevice(PrefUtil.getStringPref("username"), deviceSn);
        if (device == null) {
            ToastUtils.showToast(this, R.string.device_not_exist);
            finish();
            return;
        }

        ((TextView) findViewById(R.id.ib_frag_title)).setText(R.string.lay_set_lock_settings);
        findViewById(R.id.ib_activity_scan_add).setVisibility(View.INVISIBLE);
        findViewById(R.id.ib_frag_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wiegandGroup = (RadioGroup) findViewById(R.id.rg_set_dev_wiegand);
        controlGroup = (RadioGroup) findViewById(R.id.rg_set_dev_control);
        openDelayEdit = (EditText) findViewById(R.id.et_set_dev_open_delay);
        findViewById(R.id.bt_set_dev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDevice();
            }
        });
    }

    /**
     * Only an empty delay is rejected before sending. The text is parsed as whole seconds, so "5"
     * is sent as OPEN_DELAY 5.
     */
    private void setDevice() {
        String delay = openDelayEdit.getText().toString();
        if (delay.isEmpty()) {
            ToastUtils.showToast(this, R.string.activity_device_param_error);
            return;
        }
        Bundle settings = new Bundle();
        // Any checked id other than the 34 button, including no check at all, sends 26.
        settings.putInt("com.intelligoo.sdk.ConstantsUtils.WIEGAND",
                wiegandGroup.getCheckedRadioButtonId() == R.id.rb_set_dev_wiegand_34 ? 34 : 26);
        settings.putInt("com.intelligoo.sdk.ConstantsUtils.OPEN_DELAY", Integer.parseInt(delay));
        // Likewise, only the electric-button radio sends 1; anything else sends 0.
        settings.putInt("com.intelligoo.sdk.ConstantsUtils.CONTROL",
                controlGroup.getCheckedRadioButtonId() == R.id.rb_set_dev_electric_button ? 1 : 0);
        int ret = DeviceSdkClient.configLock(this, DeviceConverter.toSdkDevice(device), settings,
                new SdkListeners.Callback() {
                    @Override
                    public void onResult(final int result, Bundle data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Success only shows a toast; unlike the password screen, this
                                // screen does not close.
                                if (result == 0) {
                                    ToastUtils.showToast(Act_SetDevice.this, R.string.operation_success);
                                } else {
                                    ToastUtils.showErrorCode(result);
                                }
                            }
                        });
                    }
                });
        // A nonzero value means configLock did not start. The code is shown at once, separately
        // from any later callback.
        if (ret != 0) {
            ToastUtils.showErrorCode(ret);
        }
    }
}
