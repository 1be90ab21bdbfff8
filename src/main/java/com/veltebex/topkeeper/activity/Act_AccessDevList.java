package com.veltebex.topkeeper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.intelligoo.sdk.DeviceSdkClient;
import com.intelligoo.sdk.ScanCallback;
import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.LockListAdapter;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;

import java.util.ArrayList;

/**
 * The user's BLE keys (the door tab's right button), one row per door in access_dev_table, through
 * LockListAdapter: a tap opens that door, the info icon shows the device. The list is read again
 * each time the screen comes to the front, so keys deleted meanwhile drop out; doors that a scan
 * then hears are highlighted and moved to the top.
 */
public class Act_AccessDevList extends BaseActivity {

    private TitleBar titleBar;
    private ListView listView;
    private String username;
    /**
     * The adapter holds this list by reference; loadDevices refills it.
     */
    private final ArrayList<AccessDevBean> devices = new ArrayList<>();
    private LockListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_access_dev_list);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.left_ac);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        username = PrefUtil.getStringPref("username");
        listView = (ListView) findViewById(R.id.listView);
        adapter = new LockListAdapter(this, devices, username);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDevices();
    }

    private void loadDevices() {
        devices.clear();
        ArrayList<AccessDevBean> saved = new AccessDeviceDao(this).findDevicesByUser(username);
        if (saved == null) {
            ToastUtils.showToast(this, R.string.no_device);
        } else {
            devices.addAll(saved);
        }
        adapter.refresh();
        if (!devices.isEmpty()) {
            highlightNearby();
        }
    }

    /**
     * Highlights the listed doors that one scan hears.
     */
    private void highlightNearby() {
        DeviceSdkClient.scan(this, false, 1, new ScanCallback() {
            @Override
            public void onDeviceList(ArrayList<String> devSns, ArrayList<Integer> rssis) {
                if (isFinishing() || devSns == null) {
                    return;
                }
                for (String devSn : devSns) {
                    for (AccessDevBean device : devices) {
                        if (device.getDevSn().equals(devSn)) {
                            adapter.highlightLock(device);
                        }
                    }
                }
            }
        });
    }
}
