/*
 * Looks up the device once in onCreate and closes with a toast if it is absent. On commit, the new
 * password is checked locally before the SDK is asked to change it. The immediate return says
 * whether the request could start. The later callback, moved to the UI thread, carries the
 * device's answer and closes the screen on success.
 */
package com.veltebex.topkeeper.activity.device_manager;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
 * Changes the device's admin password over BLE: the old one (empty while the device has none), the
 * new one twice. The device is named by the SN extra, looked up under the current username.
 */
public class Act_ModifyDevicePwd extends BaseActivity {

    /**
     * Null only when the lookup failed, and then onCreate returns before any listener is wired, so
     * modifyPassword always has a device.
     */
    private AccessDevBean device;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText newPwdAgainEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_device_pwd);

        String deviceSn = getIntent().getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN");
        device = new AccessDeviceDao(getApplicationContext()).findDevice(PrefUtil.getStringPref("username"), deviceSn);
        if (device == null) {
            ToastUtils.showToast(this, R.string.device_not_exist);
            finish();
            return;
        }

        ((TextView) findViewById(R.id.ib_frag_title)).setText(R.string.lay_set_admin_password);
        findViewById(R.id.ib_activity_scan_add).setVisibility(View.INVISIBLE);
        findViewById(R.id.ib_frag_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        newPwdAgainEdit = (EditText) findViewById(R.id.et_new_pwd2);
        findViewById(R.id.btn_commit_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });
    }

    /**
     * The checks run in order: an empty new password first, then a mismatch with the repeat. Only
     * when both pass is the SDK called. The old password is sent exactly as typed, empty included.
     * Neither new entry is trimmed, so spaces count: "ab " and "ab" do not match.
     */
    private void modifyPassword() {
        String newPwd = newPwdEdit.getText().toString();
        if (newPwd.isEmpty()) {
            ToastUtils.showToast(this, R.string.enter_new_password);
            return;
        }
        if (!newPwd.equals(newPwdAgainEdit.getText().toString())) {
            ToastUtils.showToast(this, R.string.macth_pwd);
            return;
        }
        int ret = DeviceSdkClient.modifyAdminPassword(this, DeviceConverter.toSdkDevice(device),
                oldPwdEdit.getText().toString(), newPwd, new SdkListeners.Callback() {
                    @Override
                    public void onResult(final int result, Bundle data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 0 means the device took the new password. Any other code goes to
                                // showErrorCode and leaves the screen open for another try.
                                if (result == 0) {
                                    ToastUtils.showToast(Act_ModifyDevicePwd.this, R.string.modify_pwd_success);
                                    finish();
                                } else {
                                    ToastUtils.showErrorCode(result);
                                }
                            }
                        });
                    }
                });
        // A nonzero value here means the request could not start, so it is shown at once. The
        // callback handles the device's own answer separately.
        if (ret != 0) {
            ToastUtils.showErrorCode(ret);
        }
    }
}
