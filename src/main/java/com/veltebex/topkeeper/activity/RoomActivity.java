/*
 * Lists the fingerprint users of one room, given by the room_id extra, and writes them to an
 * access device picked in DevListActivity. Users come first from the local table through
 * RoomUserDao, then from the server, whose reply is stored locally and replaces the list in
 * RoomAdapter. The right title button opens a menu that either syncs a group of users to the
 * device or deletes checked-out users from it. Both paths find the stored device by the saved
 * username and devSn and call DeviceSdkClient. On success uploadRoomUsers sends employeeNames to
 * the server and then clears that field.
 */
package com.veltebex.topkeeper.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.adapter.RoomAdapter;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.BackgroundTask;
import com.veltebex.topkeeper.database.RoomUserDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.RoomUserBean;
import com.veltebex.topkeeper.util.DeviceConverter;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;
import com.intelligoo.sdk.DeviceSdkClient;
import com.intelligoo.sdk.SdkListeners;
import com.intelligoo.sdk.SdkUser;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.rv_room)
    RecyclerView mRvRoom;
    @BindView(R.id.iv_select_all)
    ImageView mIvSelectAll;
    @BindView(R.id.btn_select_device)
    RelativeLayout mBtnSelectDevice;
    @BindView(R.id.tv_select_device)
    TextView tvSelectDevice;
    /**
     * Holds the rows shown in mRvRoom and their selection; the sync and delete actions take their
     * user groups from it.
     */
    private RoomAdapter userAdapter;
    /**
     * Room id from the launching intent; when it is empty or missing, nothing is loaded.
     */
    private String roomId;
    private List<RoomUserBean> roomUsers = new ArrayList<>();
    /**
     * Name and serial number of the device picked in DevListActivity. An empty devName blocks sync
     * and delete, and devSn selects the stored device record.
     */
    private String devName;
    private String devSn;
    private RoomUserDao roomDao;
    private ProgressDialog syncDialog;
    /**
     * Ids sent to the server after a successful sync or delete. extractNames fills it before a
     * sync, deleteListener replaces it after a delete, and uploadRoomUsers sets it to null once
     * the request finishes.
     */
    private String[] employeeNames = new String[0];
    private ProgressDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Dialogs and the loading state are closed, and the chosen device is forgotten, before the
        // activity goes away.
        hideLoading();
        resetSelectedDevice();
        super.onDestroy();
    }

    /**
     * 转换为SDK对应的User
     *
     * @param list 当前页面的用户列表
     * @return 用于SDK同步的List
     */
    private ArrayList<SdkUser> toDeviceUsers(ArrayList<RoomUserBean> list) {
        ArrayList<SdkUser> sdkList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SdkUser user = new SdkUser();
            RoomUserBean localUser = list.get(i);
            // Users whose fingerprint count is zero are skipped, so the result can be shorter than
            // the input. An empty input gives an empty list. Users read from the local table have
            // no templates (only the server reply carries them) and are skipped too.
            int count = localUser.getFingerPrintsCount();
            if (count == 0 || localUser.getTemplateBeanList() == null) {
                continue;
            }
            user.id = localUser.getEmpId();
            user.startDate = localUser.getStartDate();
            user.endDate = localUser.getEndDate();
            // Templates are kept as Base64 text and go to the device as raw bytes, one array per
            // finger.
            ArrayList<byte[]> fList = new ArrayList<>();
            for (RoomUserBean.TemplateBean template : localUser.getTemplateBeanList()) {
                fList.add(Base64.decode(template.getTemplate(), Base64.DEFAULT));
            }
            user.fingerprints = fList;//指纹列表
            sdkList.add(user);
        }
        return sdkList;
    }

    private void updateProgress(int cur, int all) {
        // The maximum is set again on each report because the total comes from the sync callback.
        // syncDialog has to exist already; showSyncDialog creates it before the device lookup.
        syncDialog.setMax(all);
        syncDialog.setProgress(cur);
    }

    private void parseUserList(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String msg = object.optString("msg");
            // Only a "msg" of "ok" loads users. Any other reply, or text that fails to parse,
            // ends the loading state and leaves the list unchanged.
            if (msg.equals("ok")) {
                // The users sit under data.user_list, and this array is handed to the background
                // step unchanged.
                JSONObject data = object.optJSONObject("data");
                JSONArray userList = data.optJSONArray("user_list");
                loadUsersFromJson(userList);
            } else {
                hideLoading();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    private void loadUsersFromJson(final JSONArray users) {
        // buildUsers runs as the task's background step, and its list reaches showUsers through
        // onResult.
        new BackgroundTask() {
            @Override
            protected void onResult(Object object) {
                List<RoomUserBean> list = (List<RoomUserBean>) object;
                showUsers(list);
            }

            @Override
            protected Object doInBackground() {
                return buildUsers();
            }

            protected List<RoomUserBean> buildUsers() {
                List<RoomUserBean> list = new ArrayList<>();
                for (int i = 0; i < users.length(); i++) {
                    // Each element becomes one RoomUserBean tagged with the current roomId.
                    // fingerprint_list is expected on every element, and its length becomes the
                    // fingerprint count.
                    JSONObject userObject = users.optJSONObject(i);
                    String empName = userObject.optString("emp_name");
                    String empId = userObject.optString("emp_id");
                    String startDate = userObject.optString("start_date");
                    String endDate = userObject.optString("end_date");
                    String appAccount = userObject.optString("app_account");
                    int status = userObject.optInt("status");
                    JSONArray fingerPrintList = userObject.optJSONArray("fingerprint_list");
                    int count = fingerPrintList.length();
                    RoomUserBean user = new RoomUserBean();
                    user.setRoomId(roomId);
                    user.setEmpName(empName);
                    user.setEmpId(empId);
                    user.setStartDate(startDate);
                    user.setEndDate(endDate);
                    user.setAppAccount(appAccount);
                    user.setFingerPrintsCount(count);
                    user.setStatus(status);
                    // Only users with fingerprints get a template list, holding the index and
                    // Base64 text of each entry. For a user with 2 prints the list holds 2
                    // templates, and toDeviceUsers later turns them into 2 byte arrays. The first
                    // template is decoded here only to log its byte length.
                    if (count > 0) {
                        String jsonTemplate = users.optJSONObject(i).optJSONArray("fingerprint_list").optJSONObject(0).optString("template");
                        JSONArray fingers = users.optJSONObject(i).optJSONArray("fingerprint_list");
                        List<RoomUserBean.TemplateBean> templateBeanList = new ArrayList<RoomUserBean.TemplateBean>();
                        for (int j = 0; j < fingers.length(); j++) {
                            RoomUserBean.TemplateBean template = new RoomUserBean.TemplateBean();
                            template.setIndex(fingers.optJSONObject(j).optInt("index"));
                            template.setTemplate(fingers.optJSONObject(j).optString("template"));
                            templateBeanList.add(template);
                        }
                        byte[] template = Base64.decode(jsonTemplate, Base64.DEFAULT);
                        LogUtil.verboseWithTag("RoomActivity", "解码长度：" + template.length);
                        user.setTemplateBeanList(templateBeanList);
                    }
                    // Every user is saved locally, with or without prints, so loadLocalRoomUsers
                    // can show them on a later visit before the server answers.
                    list.add(user);
                    roomDao.saveRoomUser(user);
                }
                return list;
            }
        }.execute();
    }

    protected void showUsers(List<RoomUserBean> list) {
        for (int i = 0; i < list.size(); i++) {
            LogUtil.errorWithTag("aaaa", list.get(i).toString());
        }
        // The server list replaces whatever the local table showed.
        userAdapter.setRooms(list);
        hideLoading();
    }

    /**
     * Fills employeeNames with each user's emp id in list order, and reuses the array when its
     * length already matches. After an upload the field is null, so a list of 3 users gets a new
     * 3-slot array. Callers rely on the field, which uploadRoomUsers sends, and not on the return
     * value.
     */
    private String[] extractNames(List<RoomUserBean> users) {
        // one entry per user
        if (employeeNames == null || employeeNames.length != users.size()) {
            employeeNames = new String[users.size()];
        }
        for (int i = 0; i < users.size(); i++) {
            employeeNames[i] = users.get(i).getEmpId();
        }
        return employeeNames;
    }

    /**
     * Drives the sync progress dialog from the SDK's reports. Only a result of 0 shows the success
     * message and uploads employeeNames; any other result just closes the dialog.
     */
    final SdkListeners.SyncCallback syncListener = new SdkListeners.SyncCallback() {
        @Override
        public void onProgress(int current, int total) {
            LogUtil.errorWithTag("bensontest", "cur: " + current + " all: " + total);
            updateProgress(current, total);
        }

        @Override
        public void onComplete(int result, int total) {
            LogUtil.errorWithTag("bensontest", "result:" + result + " all: " + total);
            dismissSyncDialog();
            if (result == 0) {
                ToastUtils.showToast(RoomActivity.this, R.string.sync_success);
                uploadRoomUsers();
            }
        }
    };
    /**
     * Handles the device's reply to deleteUsers on the UI thread. On success the adapter's
     * checked-out ids become employeeNames and are uploaded; on failure an error message is shown.
     * The delete dialog closes in both cases.
     */
    final SdkListeners.ResultCallback deleteListener = new SdkListeners.ResultCallback() {
        @Override
        public void onResult(final int result, Bundle bundle) {
            runOnUiThread(new Runnable(){
                 @Override
                 public void run() {
                     if (result == 0) {
                         Toast.makeText(RoomActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                         employeeNames = userAdapter.getCheckedOutNameArray();
                         uploadRoomUsers();
                     } else {
                         ToastUtils.showToast(RoomActivity.this, R.string.delete_send_key_failed);
                         LogUtil.verbose("result" + result);
                     }
                     dismissDeleteDialog();
                 }
             });
        }
    };

    /**
     * The index is the item's position in the menu built by showSyncMenu, so those items and these
     * cases must stay in the same order.
     */
    private void handleMenuOption(int which) {
        switch (which) {
            case 0://全部同步
                syncDevice(0);
                break;
            case 1://选中同步
                syncDevice(1);
                break;
            case 2://仅新增
                syncDevice(2);
                break;
            case 3://清除离店用户
                deleteDeviceUsers();
                break;
        }
    }

    private void syncDevice(int type) {
        // devName is only set when a device is chosen in DevListActivity; without one nothing is
        // sent.
        if (TextUtils.isEmpty(devName)) {
            ToastUtils.showToast(this, R.string.please_select_the_device_you_want_to_sync);
            return;
        }
        // The users are gathered now, before the task starts, so the device receives the selection
        // as it was when the menu item was tapped.
        ArrayList<RoomUserBean> rooms = getUsersByType(type);
        final ArrayList<SdkUser> users = toDeviceUsers(rooms);
        for (int i = 0; i < users.size(); i++) {
            LogUtil.verboseWithTag("RoomActivity", users.get(i).toString());
        }
        // The stored device record is found in the task's background step by the saved username
        // and devSn.
        final String username = PrefUtil.getStringPref("username");
        final AccessDeviceDao accessDeviceDao = new AccessDeviceDao(getApplicationContext());
        new BackgroundTask() {
            @Override
            protected void onResult(Object o) {
                AccessDevBean dev = (AccessDevBean) o;
                sendToDevice(dev);
            }

            @Override
            protected Object doInBackground() {
                return loadAccessDev();
            }

            protected AccessDevBean loadAccessDev() {
                return accessDeviceDao.findDevice(username, devSn);
            }

            protected void sendToDevice(AccessDevBean dev) {
                DeviceSdkClient sdkClient = DeviceConverter.toSdkDevice(dev);
                // Progress and the final result arrive through syncListener.
                DeviceSdkClient.sync(RoomActivity.this, sdkClient, users, syncListener);
            }

            // The progress dialog is shown before the lookup, so updateProgress has a dialog to
            // update.
            @Override
            protected void onPreExecute() {
                showSyncDialog();
            }
        }.execute();
    }

    /**
     * Type 0 gives the users not checked out, 1 the selected ones and 2 the new ones;
     * handleMenuOption passes only these three values. extractNames also records the group's ids
     * for the later upload.
     */
    private ArrayList<RoomUserBean> getUsersByType(int type) {
        ArrayList<RoomUserBean> rooms = null;
        switch (type) {
            case 0:
                rooms = userAdapter.getNotCheckedOutRooms();
                break;
            case 1:
                rooms = userAdapter.getSelectedRooms();
                break;
            case 2:
                rooms = userAdapter.getNewRooms();
        }
        extractNames(rooms);
        return rooms;
    }

    private void initViews() {
        mTitleBar.setLeftLayoutClickListener(this);
        mTitleBar.setRightLayoutClickListener(this);
        // The right title button shows the sync icon and opens the menu through onClick.
        mTitleBar.setRightImageResource(R.drawable.selector_sync);
        mIvSelectAll.setOnClickListener(this);
        mBtnSelectDevice.setOnClickListener(this);
        userAdapter = new RoomAdapter();
        userAdapter.setRooms(roomUsers);
        mRvRoom.setLayoutManager(new LinearLayoutManager(this));
        mRvRoom.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRvRoom.setAdapter(userAdapter);
        // Tapping a row flips its selection and keeps the select-all icon in step with whether
        // every row is now selected.
        userAdapter.setOnItemClickListener(new RoomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                userAdapter.toggleSelection(position);
                if (userAdapter.isAllSelected()) {
                    mIvSelectAll.setSelected(true);
                } else {
                    mIvSelectAll.setSelected(false);
                }
            }
        });
    }

    private void initData() {
        roomDao = new RoomUserDao(getApplicationContext());
        Bundle bundle = getIntent().getExtras();
        // Without extras or a room_id the list stays empty and no request is made.
        if (bundle != null) {
            roomId = bundle.getString("room_id");
        }
        if (!TextUtils.isEmpty(roomId)) {
            loadLocalRoomUsers();
        }
    }

    private void loadLocalRoomUsers() {
        // Shows the loading state, reads this room's stored users in the background step, then
        // hands them to applyUsers.
        new BackgroundTask() {
            @Override
            protected void onResult(Object object) {
                List<RoomUserBean> users = (List<RoomUserBean>) object;
                applyUsers(users);
            }

            @Override
            protected Object doInBackground() {
                return queryLocalUsers();
            }

            protected List<RoomUserBean> queryLocalUsers() {
                return roomDao.getRoomUsers(roomId);
            }

            protected void applyUsers(List<RoomUserBean> users) {
                // The server is queried in both cases. Stored rows are shown at once; with none
                // stored, the loading state lasts until the server answers.
                if (users.isEmpty()) {
                    requestRoomUsers();
                } else {
                    userAdapter.setRooms(users);
                    hideLoading();
                    requestRoomUsers();
                }
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }
        }.execute();
    }

    private void requestRoomUsers() {
        // The request is keyed by the client id saved in preferences and by this roomId; the reply
        // goes to parseUserList.
        String clientId = PrefUtil.getStringPref("client_id");
        ApiClient.fetchRoomUsers(new StringCallback() {
            @Override
            public void onResponse(String response) {
                parseUserList(response);
            }

            // A failed request ends the loading state; the list stays as it is.
            @Override
            public void onError(Call request, Exception e) {
                hideLoading();
            }

            @Override
            public void onBefore(Request response) {
            }
        }, clientId, roomId);
    }

    private void showSyncMenu() {
        String[] items = {
                getResources().getString(R.string.synchronize_all_fingerprints),
                getResources().getString(R.string.synchronize_the_selected_fingerprints),
                getResources().getString(R.string.synchronize_new_fingerprints),
                getResources().getString(R.string.delete_the_fingerprint_of_the_user_who_checked_out)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog);
        // The dialog closes after the chosen action has been started.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleMenuOption(which);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void deleteDeviceUsers() {
        // Same device check as syncDevice; without a chosen device nothing is deleted.
        if (TextUtils.isEmpty(devName)) {
            ToastUtils.showToast(this, R.string.please_select_the_device_you_want_to_clear);
            return;
        }
        // The checked-out users' names are taken now and passed to deleteUsers, whose reply goes
        // to deleteListener.
        final ArrayList<String> rooms = userAdapter.getCheckedOutNames();
        for (int i = 0; i < rooms.size(); i++) {
            LogUtil.verboseWithTag("RoomActivity", rooms.get(i));
        }
        final String username = PrefUtil.getStringPref("username");
        final AccessDeviceDao accessDeviceDao = new AccessDeviceDao(getApplicationContext());
        new BackgroundTask() {
            @Override
            protected void onResult(Object o) {
                AccessDevBean dev = (AccessDevBean) o;
                sendToDevice(dev);
            }

            @Override
            protected Object doInBackground() {
                return loadAccessDev();
            }

            protected AccessDevBean loadAccessDev() {
                return accessDeviceDao.findDevice(username, devSn);
            }

            protected void sendToDevice(AccessDevBean dev) {
                DeviceSdkClient sdkClient = DeviceConverter.toSdkDevice(dev);
                DeviceSdkClient.deleteUsers(RoomActivity.this, sdkClient, rooms, deleteListener);
            }

            @Override
            protected void onPreExecute() {
                showDeleteDialog();
            }
        }.execute();
    }

    private void dismissDeleteDialog() {
        // Does nothing when no dialog is showing. Otherwise the field is cleared, so
        // showDeleteDialog builds a new dialog next time.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    private void showDeleteDialog() {
        deleteDialog = new ProgressDialog(this);
        deleteDialog.setMessage(getResources().getString(R.string.deleting));
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setIndeterminate(false);
        // The user cannot dismiss the dialog, so it stays until deleteListener closes it.
        deleteDialog.setCancelable(false);
        deleteDialog.show();
    }

    private void toggleSelectAll() {
        // A tap selects every row unless all are already selected, in which case it clears them;
        // the icon follows the new state.
        if (userAdapter.isAllSelected()) {
            userAdapter.clearSelection();
            mIvSelectAll.setSelected(false);
        } else {
            userAdapter.selectAll();
            mIvSelectAll.setSelected(true);
        }
    }

    private void selectDevice() {
        Intent intent = new Intent(RoomActivity.this, DevListActivity.class);
        // Request code 0 is the one onActivityResult reads the chosen device for.
        RoomActivity.this.startActivityForResult(intent, 0);
    }

    private void uploadRoomUsers() {
        // This client id comes from the application object, not from preferences as in
        // requestRoomUsers.
        String clientId = BaseApplication.getInstance().getClientId();
        ApiClient.updateRentalRoom(new StringCallback() {
            @Override
            public void onResponse(String response) {
                // employeeNames is cleared whether or not the upload succeeds, so the next
                // extractNames allocates a fresh array.
                employeeNames = null;
            }

            @Override
            public void onError(Call request, Exception e) {
                employeeNames = null;
            }
        }, clientId, roomId, employeeNames);
    }

    private void resetSelectedDevice() {
        devName = "";
        devSn = "";
    }

    public void showSyncDialog() {
        syncDialog = new ProgressDialog(this);
        syncDialog.setTitle(R.string.syncing);
        // A horizontal, determinate bar whose maximum is set from each progress report by
        // updateProgress.
        syncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        syncDialog.setCanceledOnTouchOutside(false);
        syncDialog.setIndeterminate(false);
        // The user cannot cancel it, so it stays until syncListener's onComplete closes it.
        syncDialog.setCancelable(false);
        syncDialog.show();
    }

    public void dismissSyncDialog() {
        // Clearing the field lets the next sync create a new dialog.
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
            syncDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 0 changes the device, and that result has to carry
        // dev_name and dev_sn; a cancelled pick keeps the previous device.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0:
                        Bundle bundle = data.getExtras();
                        devName = bundle.getString("dev_name");
                        devSn = bundle.getString("dev_sn");
                        tvSelectDevice.setText(devName);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // left_layout closes the screen and right_layout opens the sync menu; the other two ids
        // toggle select-all and pick a device.
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                showSyncMenu();
                break;
            case R.id.iv_select_all:
                toggleSelectAll();
                break;
            case R.id.btn_select_device:
                selectDevice();
                break;
        }
    }
}
