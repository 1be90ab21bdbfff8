/*
 * Lets the user choose which of their access devices take part in shaking, by setting each
 * AccessDevBean's shakeOpen flag to 1 or 0. onCreate loads the user's devices from AccessDeviceDao
 * and shows them through SelectDeviceAdapter, which holds this same list, so a change here appears
 * after notifyDataSetChanged. Each of the three bulk buttons changes every flag and then saves
 * straight away. Leaving through the title bar's back button or the system back button also saves.
 * saveSelection writes every device back and then calls AccessController.refresh.
 */
package com.veltebex.topkeeper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.BindViews;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.SelectDeviceAdapter;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class Act_SelectShakeDevice extends BaseActivity implements View.OnClickListener {


    /**
     * This list is shared with the adapter and is not null after onCreate; the select methods
     * change its elements in place.
     */
    private List<AccessDevBean> devices;
    private ListView listView;
    private String username;
    private AccessDeviceDao deviceDao;
    /**
     * Act_SelectShakeDevice_ViewBinding fills these fields, so they must stay public and their ids
     * must match the ones it looks up.
     */
    @BindView(R.id.title_bar)
    public TitleBar titleBar;
    @BindViews({R.id.iv_select_all, R.id.btn_select_none, R.id.btn_select_opposite})
    public Button[] btnList;
    private SelectDeviceAdapter adapter;

    public void selectAll() {
        for (int i = 0; i < devices.size(); i++) {
            devices.get(i).setShakeOpen(1);
        }
        adapter.notifyDataSetChanged();
    }

    public void selectNone() {
        for (int i = 0; i < devices.size(); i++) {
            devices.get(i).setShakeOpen(0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips each flag: 1 becomes 0, and any other value, not only 0, becomes 1.
     */
    public void selectOpposite() {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getShakeOpen() == 1) {
                devices.get(i).setShakeOpen(0);
            } else {
                devices.get(i).setShakeOpen(1);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes each device's flag through the DAO one at a time and logs it, then calls
     * AccessController.refresh once at the end. With an empty list, only the refresh runs.
     */
    public void saveSelection() {
        for (int i = 0; i < devices.size(); i++) {
            deviceDao.updateShakeOpen(devices.get(i));
            LogUtil.errorWithTag("Act_SelectDevice", devices.get(i).getDevName() + ":" + devices.get(i).getShakeOpen());
        }
        AccessController.refresh();
    }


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
            case R.id.iv_select_all:
                selectAll();
                saveSelection();
                break;
            case R.id.btn_select_none:
                selectNone();
                saveSelection();
                break;
            case R.id.btn_select_opposite:
                selectOpposite();
                saveSelection();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_shake_device);

        listView = (ListView) findViewById(R.id.listView);

        deviceDao = new AccessDeviceDao(getApplicationContext());

        username = PrefUtil.getStringPref("username");

        // The device list is looked up by the username stored in preferences.
        devices = deviceDao.findDevicesByUser(username);
        // If the DAO returns null, an empty list takes its place, so the adapter and the loops
        // still work, and a toast says there is nothing to select.
        if (devices == null) {
            devices = new ArrayList<>();
            ToastUtils.showToast(this, getResources().getString(R.string.no_device_can_be_selected));
        }

        adapter = new SelectDeviceAdapter(Act_SelectShakeDevice.this, devices);
        listView.setAdapter(adapter);

        // titleBar and btnList must already have been filled in by the view binding at this point,
        // or these calls fail on null.
        titleBar.setLeftLayoutClickListener(this);
        for (Button button : btnList) {
            button.setOnClickListener(this);
        }
    }
}
