/*
 * Loads the stored username's BLE access devices once in onCreate, shows each as name over serial
 * in the platform's two-line row, and returns the tapped one to the caller. The devices list feeds
 * both the adapter and the click handler, so a clicked position maps straight to its device.
 * Nothing reloads the list later.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;

import java.util.ArrayList;

/**
 * Lets the user pick one of his BLE access devices (access_dev_table of the stored username), for
 * RoomActivity's fingerprint sync. The pick goes back with RESULT_OK and the extras "dev_name" and
 * "dev_sn"; the title bar's left area leaves with RESULT_CANCELED.
 */
public class DevListActivity extends BaseActivity {

    /**
     * Shared by the adapter and the click handler; it is filled only in onCreate.
     */
    private final ArrayList<AccessDevBean> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_list);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<AccessDevBean> list = new AccessDeviceDao(getApplicationContext())
                .findDevicesByUser(PrefUtil.getStringPref("username"));
        // The DAO answers null, not an empty list, when the user has no device.
        if (list != null) {
            devices.addAll(list);
        } else {
            // With no devices the list stays empty and the screen stays open behind the toast, so
            // only the back area leaves it.
            ToastUtils.showToast(this, R.string.no_device_can_be_selected);
        }

        ListView listView = (ListView) findViewById(R.id.lv_dev_list);
        listView.setAdapter(new ArrayAdapter<AccessDevBean>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or recycles the two-line row and puts the item's toString
                // in text1. The next lines overwrite text1 with the name and set text2 to the
                // serial.
                View row = super.getView(position, convertView, parent);
                AccessDevBean device = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(device.getDevName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(device.getDevSn());
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes devices directly, the same list the adapter shows.
                AccessDevBean device = devices.get(position);
                Intent result = new Intent();
                result.putExtra("dev_name", device.getDevName());
                result.putExtra("dev_sn", device.getDevSn());
                // The caller reads dev_name and dev_sn from this intent in its onActivityResult.
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
