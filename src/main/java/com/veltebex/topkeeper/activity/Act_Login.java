/*
 * Runs the sign-in screen: it fills the username and password fields from saved preferences or
 * launch extras, sends them through ApiClient.login, and on an "ok" reply stores the account,
 * rooms and devices, saves login preferences, reports a login event and then signs in to the
 * VphoneFacade SDK. The SDK's answer arrives at exceptionListener, which opens Act_Main and
 * finishes this screen. Database writes are handed to BackgroundTask instances, while the reply
 * itself is parsed inside the HTTP callback. onCreate must call initViews before initListeners and
 * handleLaunchIntent, because those use the views, the dialog and the listener that initViews
 * creates.
 */
package com.veltebex.topkeeper.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.model.CommunityBean;
import com.veltebex.topkeeper.model.DevKeyBean;
import com.veltebex.topkeeper.model.UserAccount;
import com.veltebex.topkeeper.constants.ApiUrls;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.BackgroundTask;
import com.veltebex.topkeeper.database.CommunityDao;
import com.veltebex.topkeeper.database.DeviceDao;
import com.veltebex.topkeeper.database.RoomListDao;
import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.ApiClient;
import com.veltebex.topkeeper.util.AppUtils;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.DialogUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PermissionUtils;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.vphone.api.VphoneFacade;
import com.veltebex.vphone.api.Listeners.ExceptionListener;
import com.veltebex.vphone.exception.SdkException;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the login button and the register and reset-password texts, all
 * routed through onClick.
 */
public class Act_Login extends BaseActivity implements View.OnClickListener {

    private Button bt_login;
    private TextView tv_regist;
    private String userName;
    private TextView tv_reset_psw;
    private EditText et_username, et_psw;
    /**
     * Built in initViews and passed to VphoneFacade.loginWithCallback, so it receives the result
     * of the second, SDK-level sign-in.
     */
    private ExceptionListener exceptionListener;
    private RoomListDao mRoomListDao;
    private RelativeLayout rl_login;

    /**
     * Loading dialog created once in initViews; performLogin, the callbacks and onDestroy call it
     * directly, so initViews must have run first.
     */
    private Dialog dialog;
    private AccessDeviceDao mAccessDeviceDao;

    /**
     * Builds one CommunityBean per room entry, using "community" as the name and "room_id" as the
     * id, and tags each with the given user. It returns null when the reply's data has no
     * community_info object, and an empty list when community_info exists but has no room_list.
     * For example, room_list [{"community":"A","room_id":3}] gives one bean with name A, id 3 and
     * the given username. A missing room_id becomes 0 through optInt.
     */
    private List<CommunityBean> parseRooms(JSONObject reply, String userName) {
        List<CommunityBean> list = null;
        JSONObject jsonObjectcommunity = reply.optJSONObject("data").optJSONObject("community_info");
        if (jsonObjectcommunity != null) {
            JSONArray room_list = jsonObjectcommunity.optJSONArray("room_list");
            list = new ArrayList<>();
            // Because the null check sits in the loop condition, a missing room_list ends the loop
            // at once and leaves an empty list rather than null.
            for (int i = 0; room_list != null && i < room_list.length(); i++) {
                CommunityBean communityBean = new CommunityBean();
                communityBean.setCommunityName(room_list.optJSONObject(i).optString("community"));
                communityBean.setId(room_list.optJSONObject(i).optInt("room_id"));
                communityBean.setUsername(userName);
                list.add(communityBean);
            }
        }

        return list;
    }

    /**
     * Hands the UserDao save to a BackgroundTask. The caller carries on to the next steps without
     * checking its outcome.
     */
    private void saveUserInfo(final UserAccount userAccount) {

        new BackgroundTask() {
            @Override
            protected Void doInBackground() {
                new UserDao(getApplicationContext()).save(userAccount);
                return null;
            }
        }.execute();

    }

    /**
     * The empty check reads the edit fields, not the arguments. onClick passes trimmed text, so a
     * field holding only spaces passes this check but sends an empty string. handleLaunchIntent
     * sets the fields just before calling, so both sources agree.
     */
    private void performLogin(final String username, final String password) {
        if (et_username.getText().length() > 0 && et_psw.getText().length() > 0) {
            // Skips showing the dialog when the activity is already closing, so no window is added
            // to a screen that is going away.
            if (!isFinishing()) {
                dialog.show();
            }

            ApiClient.login(username, password, new StringCallback() {

                @Override
                public void onResponse(String response) {
                    // Logs only the reply's length, not its body.
                    LogUtil.errorWithTag("Act_Login", "得到登录回复:" + response.length());

                    try {
                        JSONObject object = new JSONObject(response);
                        int ret = object.optInt("ret");
                        String msg = object.optString("msg");
                        // Success is decided by msg being "ok". ret is read only to pick the
                        // failure toast in the else branch.
                        if (object.optString("msg").equals("ok")) {
                            LogUtil.errorWithTag("Act_Login", "得到登录回复2:" + msg);
                            JSONObject data = object.getJSONObject("data");
                            String nickName = data.optString("nickname");
                            String identity = data.optString("identity");
                            String cardno = data.optString("cardno");
                            String token_pwd = data.optString("token_pwd");
                            data.optString("voip_pwd");
                            // The "pin" value is kept under the name email, both in UserAccount
                            // and in the local variable later saved as the "pin" preference.
                            String email = data.optString("pin");
                            String client_id = data.optString("client_id");
                            String image_path = data.optString("image_path");
                            LogUtil.verboseWithTag("Act_Login", "clientId=" + client_id);
                            // The account token is taken from the "auto_upload_event" field of
                            // data.
                            String token = data.optString("auto_upload_event");

                            // Maps reply fields onto UserAccount as they stand: cardno goes to
                            // address, token_pwd to phone, and the typed username and password are
                            // stored alongside.
                            UserAccount userAccount = new UserAccount();
                            userAccount.setUsername(username);
                            userAccount.setPassword(password);
                            userAccount.setEmail(email);
                            userAccount.setAddress(cardno);
                            userAccount.setPhone(token_pwd);
                            userAccount.setClientId(client_id);
                            userAccount.setNickName(nickName);
                            userAccount.setIdentity(identity);
                            userAccount.setToken(token);
                            userAccount.setImagePath(image_path);

                            saveUserInfo(userAccount);

                            // parseRooms gets the whole reply and looks up data itself. A null
                            // result means no community_info, so saveCommunities is skipped and
                            // stored communities are left as they are.
                            List<CommunityBean> list = parseRooms(object, username);
                            if (list != null) {
                                saveCommunities(list);
                            }


                            // These preferences are what initListeners reads back to prefill the
                            // fields on the next launch. "is_autologin" is set to true only on
                            // this success path.
                            PrefUtil.savePref("username", username, Act_Login.this);
                            PrefUtil.savePref("psw", password, Act_Login.this);
                            PrefUtil.savePref("token_pwd", token_pwd, Act_Login.this);
                            PrefUtil.savePref("pin", email, Act_Login.this);
                            PrefUtil.savePref("nickname", nickName, Act_Login.this);
                            PrefUtil.savePref("is_autologin", true, Act_Login.this);
                            PrefUtil.savePref("cardno", cardno, Act_Login.this);
                            PrefUtil.savePref("client_id", client_id, Act_Login.this);
                            LogUtil.errorWithTag("Act_Login", "nickname:" + nickName + ",identity:" + identity + ",CARDNO=" + cardno);


                            // The isNull check is needed because getJSONArray throws on a missing
                            // key. Any non-array value still throws and sends control to the catch
                            // block, after the account and preferences above have already been
                            // saved.
                            if (!data.isNull("card_sectionkey_list")) {
                                JSONArray card_sectionkey_list = data.getJSONArray("card_sectionkey_list");
                                LogUtil.errorWithTag("Act_Login", "card_sectionkey_list:" + card_sectionkey_list.length());
                            }
                            // This is the same community_info object parseRooms read. Device
                            // handling runs only when it exists, so a reply without it neither
                            // saves nor clears devices.
                            JSONObject community_info = data.optJSONObject("community_info");
                            if (community_info != null) {
                                JSONArray dev_list = community_info.optJSONArray("dev_list");

                                final List<String> devSnList = new ArrayList<>();
                                final List<DevKeyBean> devKeyBeans = new ArrayList<>();
                                // getJSONObject throws for a non-object element, which ends the
                                // whole success path in the catch block.
                                for (int i = 0; dev_list != null && i < dev_list.length(); i++) {
                                    JSONObject jsonObject = dev_list.getJSONObject(i);
                                    String community_code = jsonObject.optString("community_code");
                                    String dev_name = jsonObject.optString("dev_name");
                                    String dev_sn = jsonObject.optString("dev_sn");
                                    int devType = jsonObject.optInt("dev_type");
                                    // A dev_type of 0, including a missing field since optInt
                                    // defaults to 0, is stored as 2. Any other value is kept, so 5
                                    // stays 5.
                                    int dev_type = devType == 0 ? 2 : devType;
                                    String dev_voip_account = jsonObject.optString("dev_voip_account");

                                    DevKeyBean devKeyBean = new DevKeyBean();
                                    devKeyBean.setCommunityCode(community_code);
                                    devKeyBean.setDevName(dev_name);
                                    devKeyBean.setDevSn(dev_sn);
                                    devKeyBean.setDevType(dev_type);
                                    devKeyBean.setDevVoipAccount(dev_voip_account);
                                    devKeyBean.setUsername(username);

                                    // devSnList and devKeyBeans are filled in step, so index i
                                    // refers to the same device in both lists handed to
                                    // AccessController.saveDevices.
                                    devSnList.add(dev_sn);
                                    devKeyBeans.add(devKeyBean);
                                }

                                // Devices are saved through a BackgroundTask only when the list is
                                // non-empty. An empty dev_list instead clears DeviceDao directly
                                // in this callback, without a BackgroundTask.
                                if (devKeyBeans.size() > 0) {
                                    new BackgroundTask() {
                                        @Override
                                        protected Void doInBackground() {
                                            AccessController.saveDevices(username, devSnList, devKeyBeans);
                                            return null;
                                        }
                                    }.execute();
                                } else {
                                    LogUtil.debug("删除所有视频设备");
                                    DeviceDao mDeviceDao = new DeviceDao(getApplicationContext());
                                    mDeviceDao.clearAll();
                                }

                                // The change broadcast goes out in both branches, whether devices
                                // were saved or cleared.
                                Intent intentVideoDevices = new Intent("com.intelligoo.activity.TimerMsgReceiver.VIDEO_DEVICE_CHANGED_EXTRA");
                                BaseApplication.getInstance().sendBroadcast(intentVideoDevices);

                            }

                            // The report's outcome is only logged and does not affect the rest of
                            // the login.
                            reportLoginEvent(ApiUrls.commandsUrl, client_id);

                            // Second sign-in with the username and token_pwd. Its result goes to
                            // exceptionListener, which opens the main screen.
                            VphoneFacade.loginWithCallback(username, token_pwd, 1, Act_Login.this, exceptionListener);
                        } else {
                            // Chooses a failure toast from ret: 1500 gives server_error, 1020
                            // gives account_password_failed, -1 gives check_network, and anything
                            // else gives login_failure_result. A reply with no ret reads as 0 and
                            // takes the generic message.
                            if (ret == 1500) {
                                Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                            } else if (ret == 1020) {
                                Toast.makeText(getApplicationContext(), R.string.account_password_failed, Toast.LENGTH_SHORT).show();
                            } else if (ret == -1) {
                                Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Act_Login.this, getResources().getString(R.string.login_failure_result), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // This runs after both branches, so on success the dialog may already be
                        // closed when the SDK answers. Every dismiss in this class first checks
                        // isShowing, so a second dismiss does nothing.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        LogUtil.error("登录出错了：" + e.toString());

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(Act_Login.this, R.string.login_failure_result, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    LogUtil.error("登录出错了：" + e.toString());
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(Act_Login.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                }
            });


        } else {
            // Shown when either field is empty. No request is sent and the dialog is not shown.
            Toast.makeText(this, R.string.account_pwd_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs a single BackgroundTask that creates one CommunityDao and saves every bean in list
     * order.
     */
    private void saveCommunities(final List<CommunityBean> list) {
        new BackgroundTask() {
            @Override
            protected Void doInBackground() {
                CommunityDao dao = new CommunityDao(getApplicationContext());
                for (CommunityBean communityBean : list) {
                    LogUtil.verbose("保存社区数据：" + communityBean.toString());
                    dao.saveCommunity(communityBean);
                }
                return null;
            }
        }.execute();
    }

    /**
     * 上报登录事件
     */
    private void reportLoginEvent(String loginEventUrl, String clientId) {
        try {
            String model = android.os.Build.MODEL;
            int systemVersion = Build.VERSION.SDK_INT;
            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            JSONObject requestBody = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("mobile_dev", model);
            data.put("system_version", systemVersion);
            data.put("app_version", appVersion);
            requestBody.put("client_id", clientId);
            requestBody.put("resource", "login_event");
            requestBody.put("operation", "POST");
            requestBody.put("data", data);

            LogUtil.verbose("login_event: " + requestBody.toString());

            ApiClient.postToUrl(loginEventUrl, requestBody.toString(), new StringCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The reply is logged only when it carries a non-null ret. A reply that is
                        // not JSON just prints a stack trace.
                        if (!jsonObject.isNull("ret")) {
                            LogUtil.verbose(jsonObject.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    LogUtil.debug(e.toString());
                }
            });
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Creates the dialog, finds the views and builds exceptionListener. It must run before
     * initListeners and handleLaunchIntent, which use these fields.
     */
    private void initViews() {
        initAppBranding();

        mAccessDeviceDao = new AccessDeviceDao(getApplicationContext());
        dialog = DialogUtil.showLoadingDialog(this, getResources().getString(R.string.logining));
        mRoomListDao = RoomListDao.getInstance(getApplicationContext());
        et_username = (EditText) findViewById(R.id.et_login_username);
        et_psw = (EditText) findViewById(R.id.et_login_psw);
        Typeface face = Typeface.SANS_SERIF;
        et_psw.setTypeface(face);
        bt_login = (Button) findViewById(R.id.bt_login);
        tv_reset_psw = (TextView) findViewById(R.id.tv_reset_psw);
        tv_regist = (TextView) findViewById(R.id.tv_regist);
        rl_login = (RelativeLayout) findViewById(R.id.layout_login);
        // The device-specific background is applied only in portrait. In landscape the layout
        // keeps its own background.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rl_login.setBackgroundResource(DeviceTypeUtil.getLoginBackgroundRes());
        }

        // A null exception means the SDK sign-in worked. Both branches open Act_Main and finish
        // this screen, differing only in the log line and the toast, so an SDK failure does not
        // keep the user on the login page.
        exceptionListener = new ExceptionListener() {
            @Override
            public void onException(int seq, SdkException e) {
                if (e == null) {
                    LogUtil.verboseWithTag("Act_Login", "登录成功");
                    ToastUtils.showToast(getApplicationContext(), R.string.login_success);
                    navigateTo(Act_Main.class);
                    finish();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    LogUtil.verboseWithTag("Act_Login", "登录失败，e=" + e);
                    ToastUtils.showToast(getApplicationContext(), R.string.login_failure);
                    navigateTo(Act_Main.class);
                    finish();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * 品牌定制: 根据设备类型设置登录页面的应用名称、图标和说明文案
     */
    private void initAppBranding() {
        // Device types 9, 10, 6, 15 and 17 keep whatever name, logo and instructions the layout
        // defines. Every other type gets the flavor app name, the device-type logo and the
        // standard instructions text set here.
        int deviceType = DeviceTypeUtil.getDeviceType();
        boolean hasFixedBranding = deviceType == 9
                || deviceType == 10
                || deviceType == 6
                || deviceType == 15
                || deviceType == 17;
        if (!hasFixedBranding) {
            TextView tvAppName = (TextView) findViewById(R.id.tv_app_name);
            tvAppName.setText(AppUtils.getFlavorAppName());

            ImageView ivAppLogo = (ImageView) findViewById(R.id.iv_app_logo);
            ivAppLogo.setImageResource(DeviceTypeUtil.getAppLogoRes());

            TextView tvInstructions = (TextView) findViewById(R.id.tv_instructions);
            tvInstructions.setText(R.string.instructions);
        }
    }

    /**
     * Wires the three click targets and prefills both fields from the preferences saved at the
     * last successful login. The text watcher is added only after the prefill, otherwise setting
     * the username would wipe the prefilled password.
     */
    private void initListeners() {
        bt_login.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_reset_psw.setOnClickListener(this);
        userName = PrefUtil.getStringPrefFromContext("username", Act_Login.this);
        et_username.setText(userName);
        String psw = PrefUtil.getStringPrefFromContext("psw", Act_Login.this);
        et_psw.setText(psw);
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the username clears the password, including the setText calls from
                // handleLaunchIntent.
                et_psw.setText(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reads launch extras: "phone" replaces the username, and setting it clears the password
     * through the watcher. "psw" then refills the password and starts a login at once. If only
     * "psw" is present, the login uses userName from preferences or from the last button press. It
     * is called from both onCreate and onNewIntent.
     */
    private void handleLaunchIntent() {
        final Intent intent = getIntent();
        if (intent.getStringExtra("phone") != null) {
            userName = intent.getStringExtra("phone");
            et_username.setText(userName);
        }
        if (intent.getStringExtra("psw") != null) {
            final String psw = getIntent().getStringExtra("psw");
            et_psw.setText(psw);
            performLogin(userName, psw);
        }
    }

    /**
     * Asks only for the listed permissions that are still missing, and only on API 23 and above.
     * Request code 0x01 is matched in onRequestPermissionsResult.
     */
    public void requestPermissions() {

        String[] parms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        parms = PermissionUtils.filterGrantedPermissions(this, parms);
        if (parms.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.requestPermissions(parms, 0x01);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        // Each branch re-reads the username field, trimmed. Reset-password passes it to
        // Act_Forget_Password as "username", and login also passes the trimmed password to
        // performLogin.
        switch (view.getId()) {
            case R.id.tv_reset_psw:
                Intent intent = new Intent(Act_Login.this, Act_Forget_Password.class);
                userName = et_username.getText().toString().trim();
                intent.putExtra("username", userName);
                startIntent(intent);
                break;
            case R.id.bt_login:
                userName = et_username.getText().toString().trim();
                String psw = et_psw.getText().toString().trim();
                performLogin(userName, psw);
                break;
            case R.id.tv_regist:
                navigateTo(Act_Regist.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window up so the focused field stays visible above the soft
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN);

        // The layout is chosen by device type, so the view ids found later must exist in every
        // layout DeviceTypeUtil can return.
        setContentView(DeviceTypeUtil.getLoginLayoutRes());
        initViews();
        initListeners();
        handleLaunchIntent();
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because handleLaunchIntent reads getIntent(). Without it, the old
        // extras would be processed again instead of the new ones.
        setIntent(intent);

        handleLaunchIntent();

        LogUtil.verboseWithTag("Act_Login", "onNewIntent" + intent);
    }

    /* 接收申请权限结果 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For code 0x01, a non-empty result is only logged and the switch ends. An empty result
        // falls through to default so the base class handles it, as any other request code does.
        switch (requestCode) {
            case 0x01:
                LogUtil.verbose("grantResults=" + Arrays.toString(grantResults));
                if (grantResults.length > 0) {
                    break;
                }
                // 无结果时交给父类处理
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }
}
