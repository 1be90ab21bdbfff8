/*
 * Lists the stored username's video intercoms from DeviceDao and reloads them whenever a
 * VIDEO_DEVICE_CHANGED broadcast arrives while the screen is resumed. The adapter wraps the same
 * devices list that loadDevices refills, so each reload clears that list, adds the DAO rows and
 * calls notifyDataSetChanged.
 */
package com.veltebex.topkeeper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.VideoListAdapter;
import com.veltebex.topkeeper.database.DeviceDao;
import com.veltebex.topkeeper.model.DevKeyBean;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's video intercoms by name and serial (Act_DoorList's menu opens it). The list
 * follows the device-changed broadcast while the screen is in front.
 */
public class Act_VideoList extends BaseActivity {

    /**
     * The adapter holds this very list, so it must be refilled in place; assigning a new list
     * would leave the adapter showing the old rows.
     */
    private List<DevKeyBean> devices = new ArrayList<DevKeyBean>();
    private VideoListAdapter adapter;

    /**
     * Any broadcast it receives triggers a full reload from the database; the intent's extras are
     * not read.
     */
    private BroadcastReceiver deviceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDevices();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_videolist);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter must exist before loadDevices runs, because loadDevices calls
        // notifyDataSetChanged on it.
        adapter = new VideoListAdapter(this, devices);
        ((ListView) findViewById(R.id.video_list)).setAdapter(adapter);
        loadDevices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so changes are followed only while the screen
        // is in front.
        registerReceiver(deviceChangeReceiver, new IntentFilter(AccessController.VIDEO_DEVICE_CHANGED));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(deviceChangeReceiver);
        super.onPause();
    }

    /**
     * Replaces the list with the DAO's devices for the stored username and shows a toast when
     * there are none, both on first load and on each broadcast.
     */
    private void loadDevices() {
        devices.clear();
        devices.addAll(new DeviceDao(getApplicationContext()).queryDevices(PrefUtil.getStringPref("username")));
        adapter.notifyDataSetChanged();
        if (devices.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.no_device));
        }
    }
}
