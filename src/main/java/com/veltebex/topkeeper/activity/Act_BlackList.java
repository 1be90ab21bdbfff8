/*
 * Shows the logged-in user's stored devices in a pull-to-refresh list, where the user can filter
 * by a search keyword, toggle a device's serial in the VphoneFacade blacklist, start a call, open
 * a door remotely, or open a details screen. loadDevices is the one path that refills the shared
 * devices and blacklist lists, and every call to it is followed by notifyDataSetChanged.
 * Pull-to-refresh only sends a device-list request; the list reloads when a broadcast with the
 * VIDEO_DEVICE_CHANGED action arrives. The broadcast receiver and callStateListener are attached
 * in onResume and detached in onPause, so reloads and call-state changes reach this screen only
 * while it is in the foreground.
 */
package com.veltebex.topkeeper.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.BlacklistAdapter;
import com.veltebex.topkeeper.model.DevKeyBean;
import com.veltebex.topkeeper.model.UserAccount;
import com.veltebex.topkeeper.activity.device_manager.Act_Device_Info;
import com.veltebex.topkeeper.database.DeviceDao;
import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.DialogUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.view.TitleBar;
import com.veltebex.vphone.api.Listeners.LoginResultListener;
import com.veltebex.vphone.api.VphoneFacade;
import com.veltebex.vphone.config.CallState;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wyt.searchbox.SearchFragment;
import com.wyt.searchbox.custom.IOnSearchClickListener;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_BlackList extends BaseActivity implements View.OnClickListener, IOnSearchClickListener {

    /**
     * Act_BlackList_ViewBinding assigns this field directly from R.id.title_bar, so it cannot be
     * private, and it is null until that binding runs.
     */
    @BindView(R.id.title_bar)
    public TitleBar titleBar;
    private Context context;
    /**
     * Each dialog is created once in onCreate and reused: openDoorDialog by remoteOpenDevice,
     * callingDialog by the call flow. dismissDialogs closes both in onDestroy.
     */
    private Dialog openDoorDialog;
    private Dialog callingDialog;
    private PullToRefreshListView pullRefreshList;
    private BlacklistAdapter deviceAdapter;
    /**
     * These two lists are the same instances handed to BlacklistAdapter, so loadDevices clears and
     * refills them in place. Assigning new lists here would leave the adapter drawing the old
     * ones.
     */
    private List<DevKeyBean> devices = new ArrayList();
    private List<String> blacklist = new ArrayList();
    private SearchFragment searchBox;
    /**
     * An empty keyword means no filter; OnSearchClick replaces it and loadDevices applies it.
     */
    private String keyword = "";
    private String loginUsername;
    /**
     * The action string must match the one compared in onReceive, or broadcasts are filtered out
     * before any reload.
     */
    private IntentFilter receiverFilter = new IntentFilter("com.intelligoo.activity.TimerMsgReceiver.VIDEO_DEVICE_CHANGED_EXTRA");
    /**
     * Set when a call starts and read later by callStateListener, which passes it to the
     * outgoing-call screen when OUTGOING_CALL arrives.
     */
    private String callDisplayName;
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.intelligoo.activity.TimerMsgReceiver.VIDEO_DEVICE_CHANGED_EXTRA")) {
                loadDevices();
                deviceAdapter.notifyDataSetChanged();
                pullRefreshList.onRefreshComplete();
            }
        }
    };
    /**
     * Filled by loadDevices; userName is the nickname or, when that is null, the username, and it
     * is sent as the caller name to startCall. It stays null if no stored user matches.
     */
    UserAccount userInfo = null;
    String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blacklist);
        // context must be set before loadDevices, which passes it to VphoneFacade.getBlacklist.
        context = this;
        openDoorDialog = DialogUtil.showLoadingDialog(this, getResources().getString(R.string.remote_door_opening));
        callingDialog = DialogUtil.showLoadingDialog(this, this.getResources().getString(R.string.calling));
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        loadDevices();
        deviceAdapter = new BlacklistAdapter(this, devices, blacklist);
        deviceAdapter.setListener(new BlacklistAdapter.BlacklistActionListener() {
            @Override
            public void onCallClick(int pos) {
                DevKeyBean devKeyBean = devices.get(pos);
                String sn = devKeyBean.getDevSn();
                // Type 32 is passed through as call type 32; every other type becomes 2. For
                // example, device type 30 gives call type 2.
                int callType = devKeyBean.getDevType() != 32 ? 2: 32;
                callDisplayName = devKeyBean.getDevName();

                LogUtil.error("");
                // A return of 0 shows callingDialog, which callStateListener later closes. Any
                // other value shows only an error toast.
                int ret = VphoneFacade.startCall(sn, callType, context, userName);
                if (ret == 0) {
                    callingDialog.show();
                } else {
                    ToastUtils.showToast(context, getResources().getString(R.string.call_error));
                }
            }

            @Override
            public void onRemoteClick(int pos) {
                DevKeyBean devKeyBean = devices.get(pos);
                remoteOpenDevice(devKeyBean.getDevSn());
            }

            // Toggles by serial. Adding passes device type 2 along; removing needs only the serial.
            // The local list is edited directly so the row updates without a reload.
            @Override
            public void onAddBlacklistClick(int pos) {
                DevKeyBean devKeyBean = devices.get(pos);
                if (!blacklist.contains(devKeyBean.getDevSn())) {
                    blacklist.add(devKeyBean.getDevSn());
                    VphoneFacade.addToBlacklist(context, devKeyBean.getDevSn(), 2);
                    LogUtil.error(devKeyBean.getDevSn() + context.getResources().getString(R.string.join_blacklist));
                    ToastUtils.showToast(context, devKeyBean.getDevName() + context.getResources().getString(R.string.join_blacklist));
                } else {
                    blacklist.remove(devKeyBean.getDevSn());
                    VphoneFacade.removeFromBlacklist(context, devKeyBean.getDevSn());
                    LogUtil.error(devKeyBean.getDevSn() + context.getResources().getString(R.string.remove_from_blacklist));
                    ToastUtils.showToast(context, devKeyBean.getDevName() + context.getResources().getString(R.string.remove_from_blacklist));
                }
                deviceAdapter.notifyDataSetChanged();
            }

            // Opens Act_Device_Info with the row's serial and type as the "devSn" and "devType"
            // extras.
            @Override
            public void onDetailsClick(int pos) {
                DevKeyBean devKeyBean = devices.get(pos);
                Intent intent = new Intent(Act_BlackList.this, Act_Device_Info.class);
                intent.putExtra("devSn", devKeyBean.getDevSn());
                intent.putExtra("devType", devKeyBean.getDevType());
                Act_BlackList.this.startActivity(intent);
            }
        });
        pullRefreshList.setAdapter(deviceAdapter);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sends a device-list request using the client id but reloads nothing itself.
                // onReceive reloads the list and ends the refresh spinner when the change
                // broadcast arrives.
                LogUtil.verbose("下拉刷新");
                AccessController.requestDeviceList(Act_BlackList.this, BaseApplication
                        .getInstance().getClientId());
            }
        });
        // The right title-bar button opens this fragment through onClick, and the entered text
        // returns through OnSearchClick.
        searchBox = SearchFragment.newInstance();
        searchBox.setOnSearchClickListener(this);
        titleBar.setLeftLayoutClickListener(this);
        titleBar.setRightLayoutClickListener(this);
    }

    @Override
    protected void onPause() {
        // The receiver registered in onResume is unregistered here, so the pair stays balanced
        // across pause and resume.
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
        }
        VphoneFacade.removeOnResultListener(callStateListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The listener is set on each resume and removed on each pause, so call states reach only
        // a visible screen.
        VphoneFacade.setOnResultListener(callStateListener);
        registerReceiver(changeReceiver, receiverFilter);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        dismissDialogs();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * A type with no name yields "", which is rejected before contains is checked, so unmapped
     * types never match a keyword.
     */
    private boolean typeMatchesKeyword(int type) {
        String typeName = getDeviceTypeName(type);
        return !"".equals(typeName) && typeName.contains(keyword);
    }

    /**
     * Maps type codes to entries of R.array.device_type_string: 30 to 35 map to indexes 0 to 5, 40
     * maps to 6, and 41 maps to 7. The array must hold at least eight entries. For example, type
     * 33 returns types[3], and type 36 returns "".
     */
    private String getDeviceTypeName(int type) {
        String[] types = getResources().getStringArray(R.array.device_type_string);
        LogUtil.errorWithTag("Act_BlackList", "types=" + Arrays.toString(types));
        if (type == 30) {
            return types[0];
        } else if (type == 31) {
            return types[1];
        } else if (type == 32) {
            return types[2];
        } else if (type == 33) {
            return types[3];
        } else if (type == 34) {
            return types[4];
        } else if (type == 35) {
            return types[5];
        } else if (type == 40) {
            return types[6];
        } else if (type == 41) {
            return types[7];
        }
        return "";
    }

    @Override
    public void OnSearchClick(String key) {
        // For example, the key "A1" rebuilds devices with only matching rows, and the adapter
        // redraws from the same list.
        keyword = key;
        loadDevices();
        deviceAdapter.notifyDataSetChanged();
    }

    private void loadDevices() {
        // The username is read from preferences on each call, so a reload follows whichever
        // account is stored at that moment.
        this.loginUsername = PrefUtil.getStringPref("username");
        userInfo = new UserDao(getApplicationContext()).queryUser(loginUsername);
        // With no matching user, nothing is cleared or refilled, so both lists keep their previous
        // contents and no toast is shown.
        if (userInfo != null) {
            if (userInfo.getNickName() != null) {
                userName = userInfo.getNickName();
            } else {
                userName = userInfo.getUsername();
            }
            DeviceDao deviceDao = new DeviceDao(getApplicationContext());
            if (devices != null) {
                devices.clear();
            }
            List<DevKeyBean> devList = deviceDao.queryDevices(loginUsername);
            if (devList != null && devList.size() > 0) {
                for (DevKeyBean devkeyBean : devList) {
                    // String.contains is case-sensitive. A device is kept if its name or serial
                    // contains the keyword, and otherwise if its type name does. For example,
                    // keyword "A1" keeps a device whose serial is "A100".
                    if (!"".equals(keyword) && keyword != null) {
                        if (devkeyBean.getDevName().contains(keyword) || devkeyBean.getDevSn().contains(keyword)) {
                            devices.add(devkeyBean);
                        } else if (typeMatchesKeyword(devkeyBean.getDevType())) {
                            devices.add(devkeyBean);
                        }
                    } else {
                        devices.add(devkeyBean);
                    }
                }
            }
            if (blacklist != null) {
                blacklist.clear();
            }
            // The blacklist shown by the adapter is refilled from getBlacklist each time, so
            // entries toggled in onAddBlacklistClick only persist if VphoneFacade reports them
            // here.
            List<String> blacklisted = VphoneFacade.getBlacklist(context);
            if (blacklisted != null && blacklisted.size() > 0) {
                blacklist.addAll(blacklisted);
            }
            // This check runs after filtering, so a search with no hits also shows the no-device
            // toast.
            if (devices == null || devices.size() == 0) {
                ToastUtils.showToast(this, getResources().getString(R.string.no_device));
            }
        }
    }

    /**
     * Builds a door OPEN request carrying the client id and the device serial, uploads it, and
     * reports the numeric ret from the reply as a toast.
     */
    private void remoteOpenDevice(String devSn) {
        try {
            JSONObject requestJson = new JSONObject();
            String clientId = BaseApplication.getInstance().getClientId();
            // Without a client id, no request is built or sent, and the dialog is never shown.
            if (clientId == null) {
                ToastUtils.showToast(this, R.string.open_remote_device_failed);
            } else {
                requestJson.put("client_id", clientId);
                requestJson.put("resource", "door");
                requestJson.put("operation", "OPEN");
                JSONObject dataObj = new JSONObject();
                dataObj.put("dev_sn", devSn);
                // door_no and action_time are fixed values, so every request targets the same door
                // number and time.
                dataObj.put("door_no", 1);
                dataObj.put("action_time", 5);
                requestJson.put("data", dataObj);
                LogUtil.verbose(requestJson.toString());
                // The dialog is shown just before the upload, and every response, parse-error and
                // network-error path below dismisses it.
                openDoorDialog.show();
                ApiClient.uploadData(requestJson.toString(), new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            if (openDoorDialog != null && openDoorDialog.isShowing()) {
                                openDoorDialog.dismiss();
                            }
                            // A missing or null ret counts as failure. Otherwise 0 shows success,
                            // -1 asks the user to check the network, 2000 shows device offline,
                            // and any other value shows failure.
                            if (!resultObj.isNull("ret")) {
                                int ret = resultObj.getInt("ret");
                                LogUtil.verbose("remote_open_ret: " + resultObj.toString());
                                if (ret == 0) {
                                    ToastUtils.showToast(Act_BlackList.this, R.string.open_remote_device_success);
                                } else if (ret == -1) {
                                    ToastUtils.showToast(Act_BlackList.this, R.string.check_network);
                                } else if (ret == 2000) {//设备离线
                                    ToastUtils.showToast(Act_BlackList.this, R.string.device_offline);
                                } else {
                                    ToastUtils.showToast(Act_BlackList.this, R.string.open_remote_device_failed);
                                }
                            } else {
                                ToastUtils.showToast(Act_BlackList.this, R.string.open_remote_device_failed);
                            }
                        } catch (JSONException e) {
                            if (openDoorDialog != null && openDoorDialog.isShowing()) {
                                openDoorDialog.dismiss();
                            }
                            ToastUtils.showToast(Act_BlackList.this, R.string.open_remote_device_failed);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showToast(Act_BlackList.this, R.string.network_error);
                        if (openDoorDialog != null && openDoorDialog.isShowing()) {
                            openDoorDialog.dismiss();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            if (openDoorDialog != null && openDoorDialog.isShowing()) {
                openDoorDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The left title-bar area closes the screen, and the right one opens the search box.
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                searchBox.showFragment(getSupportFragmentManager(), getResources().getString(R.string.search));
                break;
        }
    }

    /**
     * Each dialog is checked for null and showing before dismiss, so this is harmless when neither
     * is open.
     */
    private void dismissDialogs() {
        if (openDoorDialog != null && openDoorDialog.isShowing()) {
            openDoorDialog.dismiss();
        }
        if (callingDialog != null && callingDialog.isShowing()) {
            callingDialog.dismiss();
        }
    }

    /**
     * Handles only CALL_FAILED, OUTGOING_CALL and CALL_END; other states are logged and ignored.
     * The call-ended toast appears only if callingDialog was still showing, so a call that already
     * moved to the outgoing screen shows no toast.
     */
    private LoginResultListener callStateListener = new LoginResultListener() {
        @Override
        public void onCallState(CallState callState, String msg) {
            Log.d("CallStateLis main", "value=" + callState.getValue() + ",message=" + msg);
            if (callState == CallState.CALL_FAILED) {
                if (callingDialog != null && callingDialog.isShowing()) {
                    callingDialog.dismiss();
                }
            } else if (callState == CallState.OUTGOING_CALL) {
                if (callingDialog != null && callingDialog.isShowing()) {
                    callingDialog.dismiss();
                }
                Intent i = new Intent(Act_BlackList.this, DmCallOutgoingActivity.class);
                i.putExtra("display_name", callDisplayName);
                startActivity(i);
            } else if (callState == CallState.CALL_END) {
                if (callingDialog != null && callingDialog.isShowing()) {
                    callingDialog.dismiss();
                    ToastUtils.showToast(context, getResources().getString(R.string.call_end));
                }
            }
        }
    };
}
