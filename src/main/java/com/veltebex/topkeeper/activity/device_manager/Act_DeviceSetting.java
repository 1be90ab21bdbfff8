/*
 * Settings screen for one stored access device. It looks up the device record by the serial number
 * passed in and the current username, then shows only the entries that the record's feature string
 * and privilege allow. Most entries open another screen and pass on the device serial and MAC.
 * Rebooting goes through a confirmation dialog and the SDK directly. Fingerprint deletion reloads
 * the device on a background task, sends a delete command and shows a modal progress dialog until
 * the result comes back. The record must be loaded before the views are set up, because visibility
 * depends on it.
 */
package com.veltebex.topkeeper.activity.device_manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseActivity;
import com.veltebex.topkeeper.constants.FeatureKeys;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.BackgroundTask;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.util.DeviceConverter;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.intelligoo.sdk.DeviceSdkClient;
import com.intelligoo.sdk.SdkListeners;

import java.util.Map;

/**
 * Serves as the click listener for most entries; the clear-all entry and the reboot dialog buttons
 * use their own listeners.
 */
public class Act_DeviceSetting extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private TextView titleText;
    private ImageButton addButton;
    private LinearLayout modifyPasswordLayout;
    private LinearLayout adminPasswordLayout;
    private LinearLayout systemInfoLayout;
    private LinearLayout resetLayout;
    private LinearLayout deleteFingerprintLayout;
    private LinearLayout deleteAllLayout;
    private LinearLayout setDevLayout;
    private LinearLayout rebootLayout;
    private LinearLayout upgradeLayout;
    /**
     * Device record loaded once in onCreate. initViews reads its feature string and privilege, and
     * the reboot confirmation converts it for the SDK. Fingerprint deletion does not use it and
     * looks the device up again instead.
     */
    private AccessDevBean device;
    /**
     * Built once in initListeners and shown again on every reboot tap, so each tap opens a new
     * dialog with the same settings.
     */
    private AlertDialog.Builder rebootDialogBuilder;
    /**
     * Serial and MAC come from the launching intent. They are the lookup key for the device record
     * and are added as extras to every screen started from here.
     */
    private String deviceSn;
    private String deviceMac;
    private View rebootLine;

    /**
     * The one dialog used for fingerprint deletion; it is null after dismissProgressDialog has
     * closed it.
     */
    private ProgressDialog progressDialog;


    /**
     * Finds the header and entry views and sets their visibility. Gated entries are only ever
     * switched to visible here, so an empty or null feature string leaves every gated entry as the
     * layout defines it.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.ib_frag_title);
        backButton = (ImageButton) findViewById(R.id.ib_frag_back_img);
        addButton = (ImageButton) findViewById(R.id.ib_activity_scan_add);

        modifyPasswordLayout = (LinearLayout) findViewById(R.id.ly_modify_device_password);
        adminPasswordLayout = (LinearLayout) findViewById(R.id.ly_device_modify_admin_password);
        setDevLayout = (LinearLayout) findViewById(R.id.ly_device_set_dev);
        deleteAllLayout = (LinearLayout) findViewById(R.id.ly_device_delete_all);
        systemInfoLayout = (LinearLayout) findViewById(R.id.ly_device_get_system_info);
        resetLayout = (LinearLayout) findViewById(R.id.ly_device_reset);
        rebootLayout = (LinearLayout) findViewById(R.id.ly_device_reboot);
        rebootLine = findViewById(R.id.view_line_reboot);
        upgradeLayout = (LinearLayout)findViewById(R.id.ll_upgrade);
        deleteFingerprintLayout = (LinearLayout) findViewById(R.id.ll_delete_fingerprint);


        titleText.setText(R.string.activity_device_setting);
        backButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.INVISIBLE);

        if (device.getFunction() != null && !"".equals(device.getFunction())) {
            // Only the presence of a key is checked later; the values in the map are ignored.
            Map<String, String> functionMap = AccessDevBean.parseFunctionMap(device.getFunction());
            if (functionMap.containsKey(FeatureKeys.modifyPwdKey)) {
                modifyPasswordLayout.setVisibility(View.VISIBLE);
            }
            // Privilege value 1 is needed for reset, clear-all, lock settings and reboot. Reset
            // needs nothing more; each of the others also needs its feature key or a matching
            // type.
            if (device.getPrivilege() == 1) {
                resetLayout.setVisibility(View.VISIBLE);

                if (functionMap.containsKey(FeatureKeys.clearDataKey)) {
                    deleteAllLayout.setVisibility(View.VISIBLE);
                }
                if (functionMap.containsKey(FeatureKeys.lockSettingKey)) {
                    setDevLayout.setVisibility(View.VISIBLE);
                }

                // Only these device types offer the reboot entry
                if(device.getDevType() == 10
                        || device.getDevType() == 14
                        || device.getDevType() == 17
                        || device.getDevType() == 18) {
                    rebootLayout.setVisibility(View.VISIBLE);
                    rebootLine.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Must run after initViews, because it attaches listeners to the views found there. Entries
     * are wired even when hidden, but a hidden view receives no taps.
     */
    private void initListeners() {
        adminPasswordLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        systemInfoLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        rebootLayout.setOnClickListener(this);
        setDevLayout.setOnClickListener(this);
        upgradeLayout.setOnClickListener(this);
        deleteFingerprintLayout.setOnClickListener(this);
        // Clear-all opens the shared confirmation screen with the delete request id and waits for
        // its result under request code 2, which onActivityResult checks.
        deleteAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Act_DeviceSetting.this, DeviceAlertDialog.class);
                intent.putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN", deviceSn);
                intent.putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC", deviceMac);
                intent.putExtra("com.intelligoo.app.task.DeviceAlertDialog.INTENT_ID",
                        "com.intelligoo.app.task.DeviceAlertDialog.INTENT_ID_DELET");
                startActivityForResult(intent, 2);
            }
        });

        // The positive button sends the reboot to the device through the SDK, using the record
        // loaded in onCreate. The negative button has no listener, so it only closes the dialog.
        rebootDialogBuilder = new AlertDialog.Builder(Act_DeviceSetting.this).setTitle(R.string.device_restart_ensure_alert)
                .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(R.string.pickerview_submit,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // A nonzero return is reported as failure right away. The callback
                                // shows success only for a zero result code.
                                int ret = DeviceSdkClient.reboot(Act_DeviceSetting.this, DeviceConverter.toSdkDevice(device),
                                        new SdkListeners.Callback() {
                                            @Override
                                            public void onResult(int ret, Bundle data) {
                                                String result = Act_DeviceSetting.this.getResources().getString(ret == 0
                                                        ? R.string.device_reboot_success : R.string.device_reboot_failure);
                                                ToastUtils.showToast(Act_DeviceSetting.this, result);

                                            }
                                        });
                                if (ret != 0) {
                                    String result = Act_DeviceSetting.this.getResources()
                                            .getString(R.string.device_reboot_failure);
                                    ToastUtils.showToast(Act_DeviceSetting.this, result);
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null);
    }

    /**
     * Shows the progress dialog first, reads the device record again from the database by username
     * and serial, and then passes it to the SDK delete command. The dialog closes at once if the
     * command is refused with a nonzero code, or later in deleteCallback.
     */
    private void deleteFingerprints() {
        String username = PrefUtil.getStringPref("username");
        AccessDeviceDao accessDeviceDao = new AccessDeviceDao(getApplicationContext());
        BackgroundTask task = new BackgroundTask() {
            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected Object doInBackground() {
                return loadDevice();
            }

            @Override
            protected void onResult(Object result) {
                // The cast selects the more specific AccessDevBean overload below, so this method
                // does not call itself again.
                onResult((AccessDevBean) result);
            }

            protected AccessDevBean loadDevice() {
                return accessDeviceDao.findDevice(username, deviceSn);
            }

            protected void onResult(AccessDevBean device) {
                DeviceSdkClient deviceSdkClient = DeviceConverter.toSdkDevice(device);
                // Zero means the command was accepted and deleteCallback will report the outcome.
                // Any other value means no callback is awaited, so the dialog is closed here.
                int result = DeviceSdkClient.deleteKeys(Act_DeviceSetting.this, deviceSdkClient, deleteCallback);
                if (result != 0) {
                    dismissProgressDialog();
                    ToastUtils.showToast(Act_DeviceSetting.this, R.string.delete_send_key_failed);
                }
            }

        };
        task.execute();
    }

    /**
     * Shared result handler for fingerprint deletion. It posts its work to the UI thread, so the
     * toast and the dismissal run there whichever thread the SDK calls from. Zero shows success;
     * any other code is shown and logged. Both paths close the progress dialog.
     */
    final SdkListeners.Callback deleteCallback = new SdkListeners.Callback() {

        @Override
        public void onResult(int ret, Bundle data) {

            Act_DeviceSetting.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (ret == 0) {
                        Toast.makeText(Act_DeviceSetting.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.showErrorCode(ret);
                        LogUtil.verbose("result" + ret);
                    }
                    dismissProgressDialog();
                }
            });

        }
    };

    /**
     * Modal: neither the back key nor a touch outside closes it, so only dismissProgressDialog
     * removes it. Each call creates a new dialog and replaces the field.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(Act_DeviceSetting.this);
        progressDialog.setMessage(getResources().getString(R.string.deleting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing when there is no dialog or it is not showing. After dismissal the field is
     * cleared, so a second call does nothing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the clear-all confirmation is started with request code 2. When it returns result
        // code 3, this screen passes result code 2 to its own caller and closes; any other result
        // keeps the screen open.
        if (requestCode == 2 && resultCode == 3) {
            setResult(2);
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()) {
            case R.id.ly_device_modify_admin_password:
                intent = new Intent(Act_DeviceSetting.this, Act_ModifyDevicePwd.class);
                break;
            case R.id.ly_device_set_dev:
                intent = new Intent(Act_DeviceSetting.this, Act_SetDevice.class);
                break;
            case R.id.ly_device_get_system_info:
                intent = new Intent(Act_DeviceSetting.this, Act_GetDeviceSystemInfo.class);
                break;
            case R.id.ly_device_reset:
                intent = new Intent(Act_DeviceSetting.this, DeviceAlertDialog.class);
                // Reset reuses the confirmation screen with a reset request id, but unlike
                // clear-all it is started without waiting for a result.
                intent.putExtra("com.intelligoo.app.task.DeviceAlertDialog.INTENT_ID",
                        "com.intelligoo.app.task.DeviceAlertDialog.INTENT_ID_RESET");
                break;
            case R.id.ly_device_reboot:

                rebootDialogBuilder.show();
                break;
            case R.id.ll_upgrade:
                intent = new Intent(Act_DeviceSetting.this, FirmwareFile.class);
                break;
            case R.id.ll_delete_fingerprint:
                deleteFingerprints();
                break;

            case R.id.ib_frag_back_img:
                finish();
                break;
            default:
                break;
        }

        if (intent != null) {
            intent.putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN", deviceSn);
            intent.putExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC", deviceMac);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);

        AccessDeviceDao deviceDao = new AccessDeviceDao(getApplicationContext());
        Intent intent = getIntent();
        deviceSn = intent.getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN");
        deviceMac = intent.getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC");
        String username = PrefUtil.getStringPref("username");
        device = deviceDao.findDevice(username, deviceSn);

        initViews();
        initListeners();

    }
}
