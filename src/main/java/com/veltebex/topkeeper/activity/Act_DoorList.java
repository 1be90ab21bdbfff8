/*
 * Lists the current account's devices from the local database in a grid. A tap starts a call
 * through VphoneFacade, and a long press sends a remote door-open request through ApiClient.
 * loadDevices fills the shared devices list, which the adapter and both click handlers then read,
 * so onCreate runs it before initGridView. A pull-to-refresh or the menu's refresh item only asks
 * AccessController for the device list. The grid is reloaded, and the spinner stopped, by the
 * device-changed broadcast receiver. That receiver and the call-state listener are attached only
 * between onResume and onPause.
 */
package com.veltebex.topkeeper.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.ViewHolderUtils;
import com.veltebex.topkeeper.database.DeviceDao;
import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.model.DevKeyBean;
import com.veltebex.topkeeper.model.UserAccount;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.DialogUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.util.VideoMenuPopup;
import com.veltebex.topkeeper.view.TitleBar;
import com.veltebex.vphone.api.Listeners;
import com.veltebex.vphone.api.VphoneFacade;
import com.veltebex.vphone.config.CallState;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_DoorList extends BaseActivity{


    private SwipeRefreshLayout swipeRefresh;
    private GridView deviceGrid;
    private List<DevKeyBean> devices = new ArrayList<DevKeyBean>();
    private Dialog loadingDialog;
    private String userName;
    private TitleBar titleBar;
    private PopupWindow popupMenu = null;

    /**
     * The same action string is checked again in onReceive, so this filter and that check must
     * change together.
     */
    private IntentFilter videoDeviceFilter = new IntentFilter("com.intelligoo.activity.TimerMsgReceiver.VIDEO_DEVICE_CHANGED_EXTRA");
    private BroadcastReceiver deviceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.intelligoo.activity.TimerMsgReceiver.VIDEO_DEVICE_CHANGED_EXTRA")) {
                // 当前账号有对讲设备变化
                loadDevices();
                gridAdapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
            }
        }
    };
    /**
     * Set on each tap, just before the call starts, and read by callStateListener on OUTGOING to
     * label the outgoing-call screen.
     */
    private String selectedDeviceName;
    /**
     * Kept in a field so the popup menu's refresh item can trigger the same request as a
     * pull-down.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener;
    private BaseAdapter gridAdapter;
    /**
     * userInfo and accountName are filled by loadDevices, and accountName is passed to every call
     * started from the grid.
     */
    UserAccount userInfo = null;
    String accountName;

    private void initGridView(View dView) {
        gridAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return devices.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the index rather than the bean, so handlers read devices.get(position)
                // directly.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused as they are; every cell gets the same icon, so only
                // the name text has to be rewritten.
                if (convertView == null) {
                    LayoutInflater mInflater = LayoutInflater.from(Act_DoorList.this);
                    convertView = mInflater.inflate(R.layout.grid_item, parent, false);
                }

                TextView tv;
                ImageView iv;
                tv = (TextView) ViewHolderUtils.findChildView(convertView, R.id.tv_item);
                iv = (ImageView) ViewHolderUtils.findChildView(convertView, R.id.iv_item);

                iv.setBackgroundResource(R.drawable.video_device_icon);
                tv.setText(devices.get(position).getDevName());

                return convertView;
            }
        };
        deviceGrid.setAdapter(gridAdapter);

        deviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DevKeyBean device = devices.get(position);
                String devSn = device.getDevSn();
                int devType = device.getDevType();
                // Any device type other than 32 is sent to startCall as 2; for example, 32 passes
                // through unchanged and 5 becomes 2.
                if (devType != 32) {
                    devType = 2;
                }
                selectedDeviceName = device.getDevName();

                VphoneFacade.startCall(devSn, devType, Act_DoorList.this, accountName);
            }

        });
        // Returning true consumes the long press, so the normal item click (a call) does not also
        // fire.
        deviceGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                DevKeyBean device = devices.get(position);
                String devSn = device.getDevSn();
                openRemoteDoor(devSn);
                return true;
            }
        });
    }

    /**
     * Builds a request of the form {client_id, resource "door", operation "OPEN", data {dev_sn,
     * door_no 1, action_time 5}} and posts it. The shared loadingDialog is shown before the
     * upload, and every response and error path dismisses it.
     */
    private void openRemoteDoor(String devSn) {
        try {
            JSONObject jsonObject = new JSONObject();
            String clientId = BaseApplication.getInstance().getClientId();
            // Without a client id no request is sent and the dialog is never shown; only the
            // failure toast appears.
            if (clientId == null) {
                ToastUtils.showToast(this, R.string.open_remote_device_failed);
            } else {
                jsonObject.put("client_id", clientId);
                jsonObject.put("resource", "door");
                jsonObject.put("operation", "OPEN");
                JSONObject data = new JSONObject();
                data.put("dev_sn", devSn);
                data.put("door_no", 1);
                data.put("action_time", 5);
                jsonObject.put("data", data);
                LogUtil.verbose(jsonObject.toString());
                loadingDialog.show();
                ApiClient.uploadData(jsonObject.toString(), new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // A ret of 0 means success and -1 prompts a network check; any other
                            // value, or a missing or null ret, is reported as failure.
                            if (!jsonObject.isNull("ret")) {
                                int ret = jsonObject.getInt("ret");
                                LogUtil.verbose("remote_open_ret: " + jsonObject.toString());
                                switch (ret) {
                                    case 0:
                                        ToastUtils.showToast(Act_DoorList.this, R.string.open_remote_device_success);
                                        break;
                                    case -1:
                                        ToastUtils.showToast(Act_DoorList.this, R.string.check_network);
                                        break;
                                    default:
                                        ToastUtils.showToast(Act_DoorList.this, R.string.open_remote_device_failed);
                                        break;
                                }
                            } else {
                                ToastUtils.showToast(Act_DoorList.this, R.string.open_remote_device_failed);
                            }
                        } catch (JSONException e) {
                            // An unparseable response closes the dialog and counts as failure.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtils.showToast(Act_DoorList.this, R.string.open_remote_device_failed);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showToast(Act_DoorList.this, R.string.network_error);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    private void loadDevices() {

        // A user record must exist for the saved username, because userInfo is dereferenced
        // without a check. The nickname is preferred as the account name: with a null nickname,
        // the login username is used.
        this.userName = PrefUtil.getStringPref("username");
        this.userInfo = new UserDao(getApplicationContext()).queryUser(userName);
        accountName = (userInfo.getNickName() != null) ? userInfo.getNickName() : userInfo.getUsername();
        DeviceDao deviceDao = new DeviceDao(getApplicationContext());
        // The list is cleared and refilled in place rather than replaced, so the adapter's count
        // and the click handlers keep reading the same object.
        if (devices != null) {
            devices.clear();
        }
        List<DevKeyBean> devs = deviceDao.queryDevices(this.userName);

        if (devs != null && devs.size() > 0) {
            for (DevKeyBean dev : devs) {
                devices.add(dev);
            }
        }
        // An empty result shows the "no devices" toast. This also happens on every reload from the
        // broadcast receiver.
        if (devices == null || devices.size() == 0) {
            ToastUtils.showToast(this, "当前账号暂无设备");
        }
    }

    /**
     * The popup is dismissed first, whichever item was pressed. The refresh item runs the same
     * path as pull-to-refresh, and its toast appears right away, before any data returns.
     */
    public void click(View v) {
        popupMenu.dismiss();
        switch (v.getId()) {
            case R.id.refresh_list:
                refreshListener.onRefresh();
                ToastUtils.showToast(this, getResources().getString(R.string.loading));
                break;
            case R.id.blacklist:
                Intent intent = new Intent(this, Act_BlackList.class);
                startActivity(intent);
                break;
            case R.id.video_dev:
                Intent videoListIntent = new Intent(this, Act_VideoList.class);
                startActivity(videoListIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_doorlist);
        // This single dialog is reused for every remote-open request and dismissed in onDestroy.
        loadingDialog = DialogUtil.showLoadingDialog(this, getResources().getString(R.string.remote_door_opening));
        deviceGrid = (GridView) findViewById(R.id.gridview);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.call_list));
        titleBar.setLeftImageResource(R.drawable.left_ac);
        titleBar.setRightImageResource(R.drawable.menu);

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Act_DoorList.this.finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.showAsDropDown(v, 0, 0);
            }
        });
        titleBar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        View dView = getWindow().getDecorView();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeRefresh.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        // The assignment inside the call stores the listener for click() while also registering it
        // with the layout.
        swipeRefresh.setOnRefreshListener(refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                LogUtil.verbose("下拉刷新");
                AccessController.requestDeviceList(Act_DoorList.this, BaseApplication.getInstance().getClientId());
            }
        });

        popupMenu = VideoMenuPopup.createPopupWindow(this);
        VideoMenuPopup.setButtonsEnabled(true);
        // loadDevices must run before initGridView, because the adapter sizes itself from devices
        // and click handlers use accountName.
        loadDevices();
        initGridView(dView);
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registerReceiver in onResume. While paused,
        // device-change broadcasts and call states do not reach this screen.
        if (deviceChangeReceiver != null) {
            unregisterReceiver(deviceChangeReceiver);
        }
        VphoneFacade.removeOnResultListener(callStateListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        VphoneFacade.setOnResultListener(callStateListener);
        registerReceiver(deviceChangeReceiver, videoDeviceFilter);
        super.onResume();
    }

    /**
     * Only OUTGOING acts, opening the outgoing-call screen titled with the last tapped device's
     * name. IDLE and any other state are ignored. value must be non-null, since it is logged
     * through getValue().
     */
    private Listeners.LoginResultListener callStateListener = new Listeners.LoginResultListener() {
        @Override
        public void onCallState(final CallState value, final String message) {
            Log.d("CallStateLis main", "value=" + value.getValue() + ",message=" + message);
            switch (value) {
                case IDLE:
                    break;
                case OUTGOING:
                    Intent intent = new Intent(Act_DoorList.this, DmCallOutgoingActivity.class);
                    intent.putExtra("display_name", selectedDeviceName);
                    startActivity(intent);
                    break;
            }
        }
    };
}
