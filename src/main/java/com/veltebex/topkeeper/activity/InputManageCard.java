/*
 * Looks up the device by the SN extra under the saved username and wires the add and delete
 * buttons. On types 10 and 12 it also retitles the screen and shows and wires the report-lost
 * button. Each button sends one SDK command carrying the trimmed card number. A nonzero immediate
 * return from sendCommand is shown at once. The device's later answer comes through a callback
 * that is moved onto the UI thread before anything on screen changes.
 */
package com.veltebex.topkeeper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.intelligoo.sdk.DeviceSdkClient;
import com.intelligoo.sdk.SdkListeners;
import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.util.DeviceConverter;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;

/**
 * Typed card numbers (from Act_CardManage, with its device's SN and MAC): a card is added to the
 * device, deleted from it, or, on the devices with a loss list (types 10 and 12), reported lost.
 * Each is one sendCommand: 10 add, 11 delete, 12 report lost, with the number under CARD_NO.
 */
public class InputManageCard extends BaseActivity implements View.OnClickListener {

    /**
     * These codes are passed straight to DeviceSdkClient.sendCommand. CMD_REPORT_LOST is reachable
     * only through the report-lost button, and that button gets its listener only on types 10 and
     * 12.
     */
    private static final int CMD_ADD = 10;
    private static final int CMD_DELETE = 11;
    private static final int CMD_REPORT_LOST = 12;

    private AccessDevBean device;
    private EditText cardNoEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_input_manage_card);

        String devSn = getIntent().getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN");
        device = new AccessDeviceDao(getApplicationContext()).findDevice(PrefUtil.getStringPref("username"), devSn);
        // With no stored device there is nothing to address, so the screen closes before any view
        // is wired. The return keeps the rest of onCreate from reading the null device.
        if (device == null) {
            ToastUtils.showToast(this, R.string.device_not_exist);
            finish();
            return;
        }

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(this);
        cardNoEdit = (EditText) findViewById(R.id.et_card_no);
        findViewById(R.id.bt_card_add).setOnClickListener(this);
        findViewById(R.id.bt_card_delete).setOnClickListener(this);
        if (device.getDevType() == 10 || device.getDevType() == 12) {
            titleBar.setTitle(getString(R.string.card_manage_input_manage_loss));
            View reportLost = findViewById(R.id.bt_card_report_lost);
            reportLost.setVisibility(View.VISIBLE);
            reportLost.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_card_add:
                send(CMD_ADD);
                break;
            case R.id.bt_card_delete:
                send(CMD_DELETE);
                break;
            case R.id.bt_card_report_lost:
                send(CMD_REPORT_LOST);
                break;
            // The title bar's left layout is the only other view given this listener, so the
            // default branch works as back.
            default:
                finish();
                break;
        }
    }

    /**
     * There are two result paths, and both use 0 for success: ret is the synchronous result of
     * starting the command, and result is the device's later answer. The card number is trimmed,
     * so "  1234 " goes out as "1234".
     */
    private void send(int cmd) {
        Bundle extras = new Bundle();
        extras.putString("com.intelligoo.sdk.ConstantsUtils.CARD_NO", cardNoEdit.getText().toString().trim());
        int ret = DeviceSdkClient.sendCommand(this, cmd, DeviceConverter.toSdkDevice(device), extras,
                new SdkListeners.Callback() {
                    @Override
                    public void onResult(final int result, Bundle data) {
                        // runOnUiThread posts the toast and the field reset to the main thread,
                        // because views may only be touched there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    ToastUtils.showToast(InputManageCard.this, R.string.operation_success);
                                    // On success the field is cleared so the next card can be
                                    // typed right away; on failure the typed number stays for a
                                    // retry.
                                    cardNoEdit.setText("");
                                } else {
                                    ToastUtils.showErrorCode(result);
                                }
                            }
                        });
                    }
                });
        if (ret != 0) {
            ToastUtils.showErrorCode(ret);
        }
    }
}
