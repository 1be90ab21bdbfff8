/*
 * sendKey checks the receiver and the optional date range, then builds a DeviceMessage for the
 * local record and a JSON command for the server. It posts the command through ApiClient. The
 * message is built before the request so that the success handler stores exactly what was sent,
 * while a failed reply stores nothing. The SN goes into the request; the MAC goes only into the
 * local record.
 */
package com.veltebex.topkeeper.activity.device_manager;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseActivity;
import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.constants.ApiUrls;
import com.veltebex.topkeeper.database.SendKeyDao;
import com.veltebex.topkeeper.model.DeviceMessage;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.PrefUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends this device's key (Act_ManageKey's intent: SN and MAC) to another user:
 * POST commandsUrl {"client_id","resource":"key","operation":"POST","dev_sn",
 * "data":{"receiver","start_date","end_date","remark"}}, the dates as yyyyMMddHHmmss for the whole
 * days typed (both empty: forever). Reply {"ret"}: 0 keeps the key in the sendkey_record cache and
 * closes; -1 asks to check the network; another code is shown after the failure text.
 */
public class Act_SendKey extends BaseActivity {

    private EditText receiverEdit;
    private EditText startEdit;
    private EditText endEdit;
    private EditText remarkEdit;
    /**
     * Read once from the intent in onCreate. devSn addresses the server command, and devMac is
     * kept with the sent-key record.
     */
    private String devSn;
    private String devMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_key);

        devSn = getIntent().getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN");
        devMac = getIntent().getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC");

        ImageButton backButton = (ImageButton) findViewById(R.id.ib_frag_back_img);
        findViewById(R.id.ib_activity_scan_add).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.ib_frag_title)).setText(R.string.lay_send_key);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        receiverEdit = (EditText) findViewById(R.id.et_send_key_receiver);
        startEdit = (EditText) findViewById(R.id.et_send_key_start);
        endEdit = (EditText) findViewById(R.id.et_send_key_end);
        remarkEdit = (EditText) findViewById(R.id.et_send_key_remark);
        findViewById(R.id.bt_send_key_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey();
            }
        });
    }

    /** The typed yyyy-MM-dd day as yyyyMMdd, or null when it is no such day. */
    private static String day(String text) {
        // Non-lenient parsing rejects a day 30 in month 02 instead of rolling it into the next
        // month. An empty string fails to parse, so it yields null.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        in.setLenient(false);
        try {
            return new SimpleDateFormat("yyyyMMdd", Locale.US).format(in.parse(text));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Turns a yyyyMMddHHmmss stamp into the slash form kept in the record's limit text. A stamp
     * that does not parse is kept unchanged.
     */
    private static String display(String date) {
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * The receiver is required. The dates are optional only as a pair: when either field has text,
     * both must be valid days with the start not after the end. When both are empty, start_date
     * and end_date go out as empty strings, meaning a key without limit.
     */
    private void sendKey() {
        final String receiver = receiverEdit.getText().toString().trim();
        String start = startEdit.getText().toString().trim();
        String end = endEdit.getText().toString().trim();
        if (receiver.isEmpty()) {
            Toast.makeText(this, R.string.send_key_no_receiver, Toast.LENGTH_SHORT).show();
            return;
        }
        String startDate = "";
        String endDate = "";
        // If only one field is filled, day("") returns null for the other, so the pair is rejected
        // below.
        if (!start.isEmpty() || !end.isEmpty()) {
            String startDay = day(start);
            String endDay = day(end);
            // compareTo orders two eight-digit yyyyMMdd strings the same way as the days
            // themselves. Equal days pass, which gives a one-day key.
            if (startDay == null || endDay == null || startDay.compareTo(endDay) > 0) {
                Toast.makeText(this, R.string.send_key_bad_date, Toast.LENGTH_SHORT).show();
                return;
            }
            // The start is padded to the first second and the end to the last, so a day yyyyMMdd
            // becomes yyyyMMdd000000 through yyyyMMdd235959.
            startDate = startDay + "000000";
            endDate = endDay + "235959";
        }

        final DeviceMessage message = new DeviceMessage();
        message.setSender(PrefUtil.getStringPref("username"));
        message.setDevMac(devMac);
        message.setReceiver(receiver);
        message.setDescription(remarkEdit.getText().toString());
        // Holds the two display stamps joined by "-" and a newline, or is empty for a key without
        // limit.
        message.setLimitTime(startDate.isEmpty() ? "" : display(startDate) + "-\n" + display(endDate));
        // The send time is the phone's clock at the moment of sending, formatted like the limit
        // stamps.
        message.setSendTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        try {
            JSONObject data = new JSONObject();
            data.put("receiver", receiver);
            data.put("start_date", startDate);
            data.put("end_date", endDate);
            data.put("remark", message.getDescription());
            JSONObject request = new JSONObject();
            request.put("client_id", BaseApplication.getInstance().getClientId());
            request.put("resource", "key");
            request.put("operation", "POST");
            request.put("dev_sn", devSn);
            request.put("data", data);
            ApiClient.postToUrl(ApiUrls.commandsUrl, request.toString(), new StringCallback() {
                @Override
                public void onResponse(String response) {
                    // failed starts as the generic text, and an unreadable reply leaves it that
                    // way. A ret of -1 replaces it with check_network; any other code is appended,
                    // so ret 5 shows the failure text followed by ":5".
                    String failed = getString(R.string.send_key_failed);
                    try {
                        JSONObject reply = new JSONObject(response);
                        int ret = reply.getInt("ret");
                        if (ret == 0) {
                            // Only a ret of 0 stores the record and closes the screen; the return
                            // skips the failure toast below.
                            new SendKeyDao(getApplicationContext()).saveSendKey(message);
                            Toast.makeText(Act_SendKey.this, R.string.send_key_success, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        failed = ret == -1 ? getString(R.string.check_network) : failed + ":" + ret;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(Act_SendKey.this, failed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Shown on transport failure, which is a different path from a nonzero ret in
                    // a reply.
                    Toast.makeText(Act_SendKey.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // If building the JSON throws, nothing is posted and only the stack trace is logged.
            e.printStackTrace();
        }
    }
}
