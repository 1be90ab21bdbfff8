/*
 * Loads the stored device for the saved username and devSn, then picks one SDK command for the
 * whole batch from cmd_status and the device type. The button starts a chain: sendNext sends the
 * card at index next, and each success callback moves next up and calls sendNext again on the UI
 * thread. Only one command is out at a time. The shared state is next, command and the button's
 * enabled flag.
 */
package com.veltebex.topkeeper.activity.device_manager;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.intelligoo.sdk.DeviceSdkClient;
import com.intelligoo.sdk.SdkListeners;
import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseActivity;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.util.DeviceConverter;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;

import java.util.ArrayList;

/**
 * A card list from the server (Act_CardManage's extra "data": last_time, cmd_status "add" or "del",
 * cardData, devSn), written to the device one card after the other: "add" adds each card (command
 * 10), or reports it lost on the devices with a loss list (types 10 and 12, command 12); "del"
 * deletes it (command 11). An error stops the batch and is shown; the button then goes on from
 * the card that failed. After the last card the screen closes with RESULT_OK.
 */
public class SerialCardManageActivity extends BaseActivity {

    /**
     * Target of every command; converted to the SDK's device form on each send.
     */
    private AccessDevBean device;
    private ArrayList<String> cards;
    private int command;
    /**
     * Index of the card to send; it moves up only on result 0 and is never reset, so it equals the
     * number of cards already written.
     */
    private int next;
    private Button applyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_card_manage);

        Bundle data = getIntent().getBundleExtra("data");
        device = new AccessDeviceDao(getApplicationContext())
                .findDevice(PrefUtil.getStringPref("username"), data.getString("devSn"));
        if (device == null) {
            ToastUtils.showToast(this, R.string.device_not_exist);
            finish();
            // finish() does not end onCreate, so the return keeps the rest from using the null
            // device.
            return;
        }
        cards = data.getStringArrayList("cardData");
        boolean add = "add".equals(data.getString("cmd_status"));
        boolean lossList = device.getDevType() == 10 || device.getDevType() == 12;
        // Worked cases: "add" on type 12 gives 12; "add" on type 3 gives 10; any other cmd_status,
        // including a missing one, gives 11.
        command = add ? (lossList ? 12 : 10) : 11;

        ImageButton backButton = (ImageButton) findViewById(R.id.ib_frag_back_img);
        findViewById(R.id.ib_activity_scan_add).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.ib_frag_title)).setText(add
                ? (lossList ? R.string.card_manage_batch_add_loss : R.string.lay_card_batch_add)
                : (lossList ? R.string.card_manage_batch_del_loss : R.string.lay_card_batch_del));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_serial_card_last_time))
                .setText(getString(R.string.serial_card_last_time) + data.getString("last_time"));

        ListView list = (ListView) findViewById(R.id.serial_card_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cards));
        list.setEmptyView(findViewById(R.id.tv_serial_card_none));

        applyButton = (Button) findViewById(R.id.bt_serial_card_apply);
        // With no cards sendNext would report success at once, so the button starts disabled.
        applyButton.setEnabled(!cards.isEmpty());
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before sending, so a second tap cannot start a parallel chain that
                // would also advance next; only stop enables it again.
                applyButton.setEnabled(false);
                sendNext();
            }
        });
    }

    private void sendNext() {
        // Reached after the last success: with 3 cards next goes 0, 1, 2, 3 and then ends here.
        if (next == cards.size()) {
            ToastUtils.showToast(this, R.string.operation_success);
            setResult(RESULT_OK);
            finish();
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("com.intelligoo.sdk.ConstantsUtils.CARD_NO", cards.get(next));
        // A nonzero ret is treated as a failure of this card right away.
        int ret = DeviceSdkClient.sendCommand(this, command, DeviceConverter.toSdkDevice(device), extras,
                new SdkListeners.Callback() {
                    @Override
                    public void onResult(final int result, Bundle data) {
                        // Posted to the UI thread because next, the button and finish() are
                        // touched here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    // Advanced before the recursive call so that the following
                                    // card is sent.
                                    next++;
                                    sendNext();
                                } else {
                                    stop(result);
                                }
                            }
                        });
                    }
                });
        if (ret != 0) {
            stop(ret);
        }
    }

    /**
     * next is left at the failed card.
     */
    private void stop(int code) {
        ToastUtils.showErrorCode(code);
        applyButton.setEnabled(true);
    }
}
