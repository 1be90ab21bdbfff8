/*
 * Looks up the device, picks the operation from INTENT_ID and shows the matching warning. OK runs
 * the SDK call; cancel closes without setting a result. Both operations share one callback that
 * toasts and closes on success. Only the deletion sets RESULT_DELETED, so the caller can tell that
 * the data is gone.
 */
package com.veltebex.topkeeper.activity.device_manager;

import android.os.Bundle;
import android.view.View;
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
 * Confirmation, as a dialog-themed screen, of a device-wide operation named by the INTENT_ID extra:
 * INTENT_ID_RESET puts the device's settings back to the factory values, INTENT_ID_DELET deletes all
 * its data and answers RESULT_DELETED. The device is named by the SN extra.
 */
public class DeviceAlertDialog extends BaseActivity {

    /**
     * These are the extra key and its two values. Only INTENT_ID_DELET is compared, so a missing
     * or different value is treated as a reset.
     */
    private static final String INTENT_ID = "com.intelligoo.app.task.DeviceAlertDialog.INTENT_ID";
    private static final String INTENT_ID_RESET = "com.intelligoo.app.task.DeviceAlertDialog.INTENT_ID_RESET";
    private static final String INTENT_ID_DELET = "com.intelligoo.app.task.DeviceAlertDialog.INTENT_ID_DELET";
    /** Result after the device's data was deleted (Act_DeviceSetting waits for it). */
    private static final int RESULT_DELETED = 3;

    private AccessDevBean device;
    /**
     * Fixed in onCreate. The warning text, the SDK call chosen and the result set all read it, so
     * the three always agree.
     */
    private boolean deleteAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alert_dialog);

        String deviceSn = getIntent().getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN");
        device = new AccessDeviceDao(getApplicationContext()).findDevice(PrefUtil.getStringPref("username"), deviceSn);
        if (device == null) {
            ToastUtils.showToast(this, R.string.device_not_exist);
            finish();
            return;
        }
        // equals is called on the constant, so a missing extra gives false rather than throwing.
        deleteAll = INTENT_ID_DELET.equals(getIntent().getStringExtra(INTENT_ID));
        ((TextView) findViewById(R.id.tv_device_alert_message))
                .setText(deleteAll ? R.string.device_delete_all_ensure_alert : R.string.device_reset_ensure_alert);
        findViewById(R.id.bt_device_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_device_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        // Built once and handed to whichever SDK call runs. It posts its work to the UI thread
        // before touching toasts or the activity result.
        SdkListeners.Callback callback = new SdkListeners.Callback() {
            @Override
            public void onResult(final int result, Bundle data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the dialog stays open, so the user can confirm again or
                        // cancel.
                        if (result != 0) {
                            ToastUtils.showErrorCode(result);
                            return;
                        }
                        if (deleteAll) {
                            ToastUtils.showToast(DeviceAlertDialog.this, R.string.delete_success);
                            // The result is set before finish so that it reaches the waiting
                            // caller.
                            setResult(RESULT_DELETED);
                        } else {
                            ToastUtils.showToast(DeviceAlertDialog.this, R.string.device_reset_success);
                        }
                        finish();
                    }
                });
            }
        };
        DeviceSdkClient sdkDevice = DeviceConverter.toSdkDevice(device);
        // A nonzero value means the operation did not start. It is shown at once and the dialog
        // stays open.
        int ret = deleteAll ? DeviceSdkClient.clearDeviceData(this, sdkDevice, callback)
                : DeviceSdkClient.resetDevice(this, sdkDevice, callback);
        if (ret != 0) {
            ToastUtils.showErrorCode(ret);
        }
    }
}
