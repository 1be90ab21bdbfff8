/*
 * Edits the auto_open flag of each device bean in memory, through the adapter and the bulk
 * helpers. saveSelection then writes every bean back through AccessDeviceDao and calls
 * AccessController.refresh. The bulk buttons save at once; other changes to the list are written
 * only when the screen is left by Back or by the title bar.
 */
package com.veltebex.topkeeper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.OperateDeviceAdapter;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick which of their devices open when the phone comes near (auto_open 1 on, 0
 * off). The bulk buttons, the title bar's left area and Back save the choice and reload
 * AccessController's near-open devices.
 */
public class Act_SelectAutoDevice extends BaseActivity implements View.OnClickListener {

    TitleBar titleBar;
    Button[] btnList;

    private List<AccessDevBean> devices;
    private ListView listView;
    private AccessDeviceDao deviceDao;
    private OperateDeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_auto_device);

        listView = (ListView) findViewById(R.id.listView);
        deviceDao = new AccessDeviceDao(getApplicationContext());
        devices = deviceDao.findDevicesByUser(PrefUtil.getStringPref("username"));
        // No saved devices yields null; an empty list keeps the adapter and the loops below
        // working, and the toast says there is nothing to choose.
        if (devices == null) {
            devices = new ArrayList<>();
            ToastUtils.showToast(this, getResources().getString(R.string.no_device_can_be_selected));
        }
        adapter = new OperateDeviceAdapter(this, devices);
        listView.setAdapter(adapter);

        titleBar.setLeftImageResource(R.drawable.left_ac);
        titleBar.setLeftLayoutClickListener(this);
        for (Button button : btnList) {
            button.setOnClickListener(this);
        }
    }

    private void setAll(int autoOpen) {
        for (AccessDevBean device : devices) {
            device.setAutoOpen(autoOpen);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Any value other than 1 becomes 1, so 1 turns to 0 and 0 turns to 1.
     */
    private void invert() {
        for (AccessDevBean device : devices) {
            device.setAutoOpen(device.getAutoOpen() == 1 ? 0 : 1);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes every device, changed or not, then refreshes AccessController once after all rows are
     * written.
     */
    private void saveSelection() {
        for (AccessDevBean device : devices) {
            deviceDao.updateAutoOpen(device);
        }
        AccessController.refresh();
    }

    /**
     * Saves before finishing, in place of the default Back handling.
     */
    @Override
    public void onBackPressed() {
        saveSelection();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                saveSelection();
                finish();
                break;
            // Each bulk action changes all rows and saves at once, without leaving the screen.
            case R.id.iv_select_all:
                setAll(1);
                saveSelection();
                break;
            case R.id.btn_select_none:
                setAll(0);
                saveSelection();
                break;
            case R.id.btn_select_opposite:
                invert();
                saveSelection();
                break;
        }
    }
}
