/*
 * Runs the app's main screen: three fragments shown as ViewPager pages, kept in step with a
 * RadioGroup of tabs, plus start-up work that fetches the user's rooms into a local database and
 * starts device fetching when a client_id is stored. onCreate must call initViews before
 * initFragments and setupViewPager, because initViews creates the fragments list that the other
 * two fill and read. Bluetooth state is written to a preference on create and resume, and read
 * again on a double back-press to decide whether to switch Bluetooth off. The static
 * currentActivity lets exitApp and the dialogs reach the running instance, and onResume and
 * exitApp send the START and END timer actions.
 */
package com.veltebex.topkeeper.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.constants.ApiUrls;
import com.veltebex.topkeeper.database.BackgroundTask;
import com.veltebex.topkeeper.database.ManageCommunityDao;
import com.veltebex.topkeeper.fragment.CommunityFragment;
import com.veltebex.topkeeper.fragment.DoorFragment;
import com.veltebex.topkeeper.fragment.IntelligentFragment;
import com.veltebex.topkeeper.model.ManageCommunityBean;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.AppUtils;
import com.veltebex.topkeeper.util.BluetoothUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PermissionUtils;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.SettingsIntentUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.receiver.TimerMsgReceiver;
import com.veltebex.vphone.api.VphoneFacade;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Main extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static String logTag = "Act_Main";
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private int screenWidth;
    private ArrayList<Fragment> fragments;
    int selectedTab = 1;
    /**
     * permission Dialog
     */
    private android.app.AlertDialog.Builder permissionDialogBuilder;
    /**
     * Holds the most recently shown self-start dialog, so onDestroy can dismiss it if it is still
     * on screen.
     */
    private android.app.AlertDialog permissionDialog;
    /**
     * Only assigned in parseRoomList, before any save task starts, so saveRoomInfo depends on a
     * successful room list response having arrived first.
     */
    private ManageCommunityDao roomDao;
    private int pendingIndex = -1;

    /**
     * Writes one room through roomDao on a background task, so the saves from one response may
     * still be running while parsing continues.
     */
    private void saveRoomInfo(ManageCommunityBean community) {
        new BackgroundTask() {
            @Override
            protected Void doInBackground() {
                roomDao.saveCommunity(community);
                return null;
            }
        }.execute();
    }

    /**
     * Nothing is stored unless msg equals "ok", and a JSONException only prints its stack trace,
     * so a malformed response leaves the database as it was.
     */
    private void parseRoomList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String msg = jsonObject.optString("msg");
            if (msg.equals("ok")) {
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray roomListArray = data.optJSONArray("room_list");
                roomDao = new ManageCommunityDao(getApplicationContext());

                // The null check makes a missing room_list a loop of zero passes; a list of three
                // rooms starts three separate save tasks.
                for (int i = 0; roomListArray != null && i < roomListArray.length(); i++) {
                    JSONObject roomListJson = roomListArray.optJSONObject(i);
                    // optString gives an empty string for any missing field, so a partial entry is
                    // still saved with blanks.
                    String communityName = roomListJson.optString("community_name");
                    String communityId = roomListJson.optString("community_id");
                    String buildingName = roomListJson.optString("building_name");
                    String buildingId = roomListJson.optString("building_id");
                    String roomName = roomListJson.optString("room_name");
                    String roomId = roomListJson.optString("room_id");

                    ManageCommunityBean bean = new ManageCommunityBean();
                    bean.setCommunityName(communityName);
                    bean.setCommunityId(communityId);
                    bean.setBuildingName(buildingName);
                    bean.setBuildingId(buildingId);
                    bean.setRoomName(roomName);
                    bean.setRoomId(roomId);
                    saveRoomInfo(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the denied-permission text in the dialog title; the positive button opens this app's
     * system settings page so the user can grant the permissions there.
     */
    private void showErrorDialog(String content) {
        new AlertDialog.Builder(currentActivity)
                .setTitle(content)
                .setIcon(R.drawable.alert)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = SettingsIntentUtil.getAppDetailSettingIntent(currentActivity);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel, null) // 关闭就不会干。
                .show();
    }

    /**
     * Set in onCreate and read by the dialogs, the permission checks and the static exitApp; it
     * stays null until the first onCreate.
     */
    private static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act__main);
        // Must be set before initViews, which passes currentActivity to AccessController.
        currentActivity = this;
        initViews();
        initFragments();
        setupViewPager();

        // A missing or empty flag means the user never confirmed the self-start dialog, so the
        // dialog appears on every launch until they do.
        String checkAutoStartPermissionValue = PrefUtil.getStringPref(ApiUrls.selfStartPermissionKey);
        if (checkAutoStartPermissionValue == null || "".equals(checkAutoStartPermissionValue)) {
            showPermissionDialog();
        }

        // Bluetooth is asked to turn on first; if it still reports disabled right afterwards,
        // closeValue is stored so that a later double back-press turns it off again. A device
        // without Bluetooth falls into the else branch and stores openValue.
        boolean bluetothEnableResult = BluetoothUtil.enable();
        if (BluetoothUtil.isSupported() && !BluetoothUtil.isEnabled()) {
            LogUtil.errorWithTag(logTag, "Bluetooth not open");
            PrefUtil.savePref(ApiUrls.bleStateKey, ApiUrls.closeValue, this);
            LogUtil.errorWithTag(logTag, "Is Bluetooth Turn On successful ：" + bluetothEnableResult);
        } else {
            LogUtil.errorWithTag(logTag, "Bluetooth has opened");
            PrefUtil.savePref(ApiUrls.bleStateKey, ApiUrls.openValue, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled, whatever the result code, and it reloads the grid on
        // page 0; this depends on initFragments having put CommunityFragment first.
        if (requestCode == 0) {
            LogUtil.errorWithTag(logTag, "refesh");
            CommunityFragment communityFragment = (CommunityFragment) fragments.get(0);
            communityFragment.refreshGrid();
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        radioGroup = (RadioGroup) findViewById(R.id.rg_main);
        // Starts the asynchronous room request; its response arrives later through parseRoomList,
        // independent of the fragments set up below.
        requestRoomList();
        fragments = new ArrayList<>();
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        //计算RadioButton的宽度
        radioGroup.getChildAt(1).measure(0, 0);
        // AccessController is initialised before the device requests below; both requests are
        // skipped when no client_id is stored.
        AccessController.init(this);
        String clientId = PrefUtil.getStringPref("client_id");
        if (clientId != null && clientId.length() != 0) {
            LogUtil.error("开始获取设备");
            AccessController.fetchDevices(currentActivity, clientId);
            AccessController.requestDeviceList(currentActivity, clientId);
        }
    }

    /**
     * List order fixes page order: indexes 0, 1 and 2 match the community, door and intelligent
     * tabs in setupViewPager and the cast in onActivityResult.
     */
    private void initFragments() {
        BaseApplication.setLoginState(true);
        fragments.add(new CommunityFragment());
        fragments.add(new DoorFragment());
        fragments.add(new IntelligentFragment());
    }

    private void requestRoomList() {
        String clientId = PrefUtil.getStringPref("client_id");
        ApiClient.fetchManagedCommunities(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onResponse(String response) {
                parseRoomList(response);
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        }, clientId);
    }

    /**
     * Links pager and tabs both ways: a swipe checks the matching radio button, and checking a
     * button jumps the pager to that page.
     */
    private void setupViewPager() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The fragment is added without a container; executePendingTransactions runs the
                // commit at once so its view exists before getView is used. A fragment that is
                // already added is reused as it is.
                Fragment fragment = fragments.get(position);
                if (!fragment.isAdded()) { // 防止重复添加Fragment
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(fragment, fragment.getClass().getSimpleName());
                    ft.commit();
                    fm.executePendingTransactions();
                }
                // A view still attached from an earlier pass is not added again, since a view can
                // have only one parent.
                if (fragment.getView().getParent() == null) {
                    container.addView(fragment.getView());
                }
                // The fragment's view itself is the page key, which is why isViewFromObject
                // compares by identity.
                return fragment.getView();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only the view is detached; the fragment stays added, so instantiateItem later
                // reattaches the same view without a new transaction.
                container.removeView(fragments.get(position).getView());
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Relies on the RadioGroup's children being in the same order as the pages.
                radioGroup.check(radioGroup.getChildAt(position).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case 0: // 空闲
                    {
                        break;
                    }
                    case 1: //正在滑动
                    {
                        break;
                    }
                    case 2: // 正在滑向目标页
                    {
                        break;
                    }
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_main_community:
                        // Passing false turns off smooth scrolling, so a tab tap switches pages at
                        // once; onPageSelected then checks the same button again.
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.rb_main_keydoor:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case R.id.rb_main_intelligent:
                        viewPager.setCurrentItem(2, false);
                        break;
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Dismisses the self-start dialog if it is still showing, before the activity is torn
        // down.
        dismissPermissionDialog();
        super.onDestroy();
    }

    /**
     * 显示提示用户自启动权限的 dialog ；
     * 用户点击确定后，退出APP再进来即不再弹出对话框
     */
    private void showPermissionDialog() {
        // The builder is made once and reused, but each call shows a new dialog and replaces
        // permissionDialog.
        if (permissionDialogBuilder == null) {
            permissionDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle(AppUtils.getFlavorAppName() + this.getResources().getString(R.string.self_starting_permission_is_required))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(R.string.pickerview_submit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Any non-empty value stops onCreate from asking again, and here the
                            // key string itself is stored as the value. Cancel saves nothing, so
                            // the dialog comes back on the next launch.
                            PrefUtil.savePref(ApiUrls.selfStartPermissionKey, ApiUrls.selfStartPermissionKey, currentActivity);
                            SettingsIntentUtil.openSelfStartSettings(currentActivity);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);
        }
        permissionDialog = permissionDialogBuilder.show();
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * Starts at zero, so the first back press is always more than 2000 ms after it and only shows
     * the toast.
     */
    long lastBackPressTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2000 ms. A press at 10000 ms after one at 7000 ms (gap
        // 3000) only shows the toast and resets the time, while a press at 11500 ms (gap 1500)
        // sends the task to the background instead of finishing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            long thisTime = System.currentTimeMillis();
            long sub = thisTime - lastBackPressTime;
            if (sub > 2000) {//两次点击间隔大于2秒
                ToastUtils.showToast(getApplicationContext(), R.string.press_the_exit_procedure_again);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Bluetooth is turned off only when it is on and the stored state is closeValue,
                // as recorded when it stayed off at start-up; an unsupported adapter also reaches
                // the inner check.
                if (BluetoothUtil.isSupported() && !BluetoothUtil.isEnabled()) {
                } else {
                    if (ApiUrls.closeValue.equals(PrefUtil.getStringPref(ApiUrls.bleStateKey))) {
                        boolean isSuccess = BluetoothUtil.disable();
                        LogUtil.errorWithTag(logTag, "Is Bluetooth turnOff successful ：" + isSuccess);
                    }
                }
                moveTaskToBack(true);
            }
            // Returning true consumes every back key-down, so the default back handling never
            // runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clears login state and AccessController data, finishes the running instance if one was
     * created, and sends the END timer action that pairs with the START sent in onResume.
     */
    public static void exitApp() {//退出程序
        BaseApplication.setLoginState(false);
        AccessController.clearCache();
        AccessController.releaseResources();
        if (currentActivity != null) {
            currentActivity.finish();
        }
        TimerMsgReceiver.sendTimerAction(BaseApplication.getAppContext(), "com.intelligoo.activity.TimerMsgReceiver.END");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 2 is examined; other codes go straight to super.
        switch (requestCode) {
            case 2: {
                LogUtil.verboseWithTag(logTag, "grantResults=" + Arrays.toString(grantResults));
                // An empty grantResults returns early, without calling super.
                if (grantResults.length > 0) {
                    StringBuffer tips = new StringBuffer();
                    Resources resources = getResources();
                    tips.append(resources.getString(R.string.permission_setting_tips1));
                    // The length before any permission names are added lets the check below tell
                    // whether anything was denied. For example, if camera and location are denied,
                    // the title becomes tips1, then both names, then tips2.
                    int tipsLength = tips.length();
                    // Each permission is checked against its current state through
                    // PermissionUtils, not read from grantResults.
                    if (PermissionUtils.isPermissionDenied(currentActivity, Manifest.permission.RECORD_AUDIO)) {
                        tips.append(" ").append(resources.getString(R.string.permission_setting_RECORD_AUDIO)).append(" ");
                    }
                    if (PermissionUtils.isPermissionDenied(currentActivity, Manifest.permission.CAMERA)) {
                        tips.append(" ").append(resources.getString(R.string.permission_setting_CAMERA)).append(" ");
                        LogUtil.errorWithTag(logTag, "申请权限失败:" + Manifest.permission.CAMERA);
                    }
                    if (PermissionUtils.isPermissionDenied(currentActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        tips.append(" ").append(resources.getString(R.string.permission_setting_ACCESS_COARSE_LOCATION)).append(" ");
                        LogUtil.errorWithTag(logTag, "申请权限失败:" + Manifest.permission.ACCESS_COARSE_LOCATION);
                    }

                    if (PermissionUtils.isPermissionDenied(currentActivity, Manifest.permission.BLUETOOTH_ADMIN)) {
                        tips.append(" ").append(resources.getString(R.string.permission_setting_BLUETOOTH_ADMIN)).append(" ");
                        LogUtil.errorWithTag(logTag, "申请权限失败:" + Manifest.permission.BLUETOOTH_ADMIN);
                    }
                    if (PermissionUtils.isPermissionDenied(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        tips.append(" ").append(resources.getString(R.string.permission_setting_WRITE_EXTERNAL_STORAGE)).append(" ");
                        LogUtil.errorWithTag(logTag, "申请权限失败:" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (tips.length() > tipsLength) {
                        tips.append(resources.getString(R.string.permission_setting_tips2));
                        showErrorDialog(tips.toString());
                    }
                } else {
                    return;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the call facade reports an active call, the incoming call screen is opened on top
        // of this one.
        if (!VphoneFacade.isCalling()) { // 如果没有电话
            LogUtil.error("Couldn't find incoming call");
        } else {
            LogUtil.error("find incoming call");
            startActivity(new Intent(this, DmCallIncomingActivity.class));
        }

        // Only an enabled adapter updates the flag here, so a closeValue stored in onCreate is
        // replaced with openValue once Bluetooth is seen on at a resume.
        if (BluetoothUtil.isSupported() && BluetoothUtil.isEnabled()) {
            LogUtil.errorWithTag(logTag, "Bluetooth has opened");
            PrefUtil.savePref(ApiUrls.bleStateKey, ApiUrls.openValue, this);
        }

        // START is sent on every resume; exitApp sends the matching END.
        TimerMsgReceiver.sendTimerAction(getApplicationContext(), "com.intelligoo.activity.TimerMsgReceiver.START");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
