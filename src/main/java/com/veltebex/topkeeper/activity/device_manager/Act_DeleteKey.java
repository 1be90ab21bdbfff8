/*
 * Lists the keys sent for one device, fetched from the server with a local cache as fallback.
 * onCreate shows a spinner and posts a GET request for the resource "key" with the client id and
 * the device serial. When the reply has ret 0 and data, each entry is turned into a DeviceMessage,
 * the device's cached entries are replaced with the new ones, and the list is shown. A non-zero or
 * missing ret, or a network error, shows the cached entries instead. Timestamps are reformatted
 * from yyyyMMddHHmmss to yyyy/MM/dd HH:mm:ss, and values that do not parse are left as they are.
 */
package com.veltebex.topkeeper.activity.device_manager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseActivity;
import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.adapter.KeyListAdapter;
import com.veltebex.topkeeper.constants.ApiUrls;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.SendKeyDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.DeviceMessage;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_DeleteKey  extends BaseActivity {


    /**
     * A separate field from BaseActivity's private dialog, so the inherited hideLoading never
     * dismisses this spinner.
     */
    private ProgressDialog progressDialog = null;
    private TextView titleView;
    private ImageButton backButton;
    private ImageButton addButton;
    private ListView listView;

    /**
     * Set in onCreate; with the device MAC, it is the key for reading and replacing cached keys.
     */
    private String username;

    /**
     * Deletes every cached key for this user and MAC before saving the parsed ones, so the cache
     * mirrors the reply; if an entry lacks a field, getString throws and only earlier entries
     * remain cached.
     */
    private ArrayList<DeviceMessage> parseKeyList(JSONArray jsonArray, AccessDevBean device) throws JSONException {
        ArrayList<DeviceMessage> keyList = new ArrayList<>();
        SendKeyDao sendKeyDao = new SendKeyDao(getApplicationContext());
        sendKeyDao.deleteSendKeysByDevice(username, device.getDevMac());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            DeviceMessage message = new DeviceMessage();
            String description = jo.getString("remark");
            String sendTime = jo.getString("start_date");
            String limitTime = jo.getString("end_date");
            String limit = "";
            // The validity text is set only when both dates are present: formatted start, "-", a
            // newline, then formatted end; otherwise it stays empty.
            if (sendTime != null && !sendTime.isEmpty() && limitTime != null && !limitTime.isEmpty()) {
                limit = this.formatDate(sendTime) + "-\n" + this.formatDate(limitTime);
            }
            String send = jo.getString("create_date");

            if (send != null && !send.isEmpty()) {
                send = formatDate(send);
            }
            String acceptUserMail = jo.getString("receiver");
            message.setDevMac(device.getDevMac());
            message.setLimitTime(limit);
            message.setReceiver(acceptUserMail);
            message.setSendTime(send);
            message.setDescription(description);
            // The current user is recorded as the sender of every listed key.
            message.setSender(username);
            keyList.add(message);

            sendKeyDao.saveSendKey(message);
        }
        return keyList;
    }

    private void loadLocalKeys(final String deviceMac) {
        // The cache read and adapter change run on the UI thread, because the caller is a network
        // callback and the ListView may only be touched there.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SendKeyDao sendKeyDao = new SendKeyDao(getApplicationContext());
                ArrayList<DeviceMessage> localKeyList = sendKeyDao.getSendKeys(username, deviceMac);
                KeyListAdapter adapter = new KeyListAdapter(Act_DeleteKey.this, localKeyList);
                listView.setAdapter(adapter);
            }
        });
    }

    /**
     * Parses the compact pattern and rewrites it with slashes and colons; on ParseException the
     * input comes back unchanged, so bad values still display.
     */
    private String formatDate(String createDate) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        String date = createDate;
        SimpleDateFormat fsf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        try {
            Date start = fsf.parse(createDate);
            date = sf.format(start);
        } catch (ParseException e) {
            LogUtil.verbose("error date format");
        }
        return date;
    }

    private void  initViews(){

        backButton = (ImageButton) findViewById(R.id.ib_frag_back_img);
        titleView = (TextView)  findViewById(R.id.ib_frag_title);
        addButton = (ImageButton)  findViewById(R.id.ib_activity_scan_add);
        listView = (ListView) findViewById(R.id.sendkey_list);

        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.mn_ly_lock_delete_title);
        addButton.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sendkey_list);
        this.initViews();
        username = PrefUtil.getStringPref("username");

        // The spinner is shown before the request and closed only from the response or error
        // callbacks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.download_send_key_record));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        Intent intent = getIntent();
        String urlStr = ApiUrls.commandsUrl;
        JSONObject jsonObj = new JSONObject();
        String client_id = BaseApplication.getInstance().getClientId();
        final String dev_sn = intent.getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN");
        final String dev_mac = intent.getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC");
        final AccessDeviceDao deviceDao = new AccessDeviceDao(getApplicationContext());
        // The device is looked up before the request so parseKeyList can take the MAC from it.
        final AccessDevBean device = deviceDao.findDevice(username, dev_sn);
        try {
            // The request body names the client, the resource "key", the operation GET and the
            // device serial.
            jsonObj.put("client_id", client_id);
            jsonObj.put("resource", "key");
            jsonObj.put("operation", "GET");
            jsonObj.put("dev_sn", dev_sn);


            ApiClient.postToUrl(urlStr, jsonObj.toString(), new StringCallback() {
                @Override
                public void onResponse(String resp) {

                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        // The spinner is dismissed once the body parses as JSON; onError
                        // dismisses it and falls back to the local cache.
                        progressDialog.dismiss();
                        LogUtil.verbose(jsonObject.toString());

                        if (!jsonObject.isNull("ret") && jsonObject.getInt("ret") == 0) {
                            // With ret 0 but a null data field, nothing is parsed or shown, and
                            // the list keeps whatever it had.
                            if (!jsonObject.isNull("data")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                final ArrayList<DeviceMessage> keyList = parseKeyList(jsonArray, device);

                                // Setting the adapter is posted to the UI thread, because
                                // onResponse is a network callback.
                                Act_DeleteKey.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        KeyListAdapter adapter = new KeyListAdapter(Act_DeleteKey.this, keyList);
                                        listView.setAdapter(adapter);
                                    }
                                });
                            }
                        } else {
                            // A non-zero or missing ret falls back to the cached keys for this
                            // MAC, the same path onError takes.
                            LogUtil.verbose("saveList  network" + dev_mac);
                            loadLocalKeys(dev_mac);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onError(Call call, Exception e) {
                    progressDialog.dismiss();
                    loadLocalKeys(dev_mac);
                }
            });
        } catch (JSONException e) {
            LogUtil.verbose("json error");
        }

        // The back arrow is wired after the request has started, so it works while the spinner is
        // up.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



}
