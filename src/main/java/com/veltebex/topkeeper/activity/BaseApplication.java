/*
 * Sets up the app process: it installs a crash handler, then, only in the main process, picks the
 * app server, initializes the calling SDK, logging, crash reporting and the shared HTTP client,
 * and registers lifecycle callbacks. The callbacks keep a count of started activities in a shared
 * static field. When that count rises from zero, they can release access-control state. When it
 * falls back to zero, they can disconnect devices, end a timer and turn Bluetooth off. Static
 * accessors expose the application, its context and login state kept in preferences. They rely on
 * onCreate having set both static fields first.
 */
package com.veltebex.topkeeper.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;

import com.veltebex.topkeeper.constants.ApiUrls;
import com.veltebex.topkeeper.database.UserDao;
import com.veltebex.topkeeper.model.UserAccount;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.AppUtils;
import com.veltebex.topkeeper.util.BluetoothUtil;
import com.veltebex.topkeeper.util.ClipboardHelper;
import com.veltebex.topkeeper.util.CrashHandler;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.receiver.TimerMsgReceiver;
import com.veltebex.vphone.api.VphoneFacade;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.thinmoo.utils.ChangeServerUtil;
import com.thinmoo.utils.ServerContainer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseApplication extends Application {

    /**
     * Both are assigned in onCreate and stay null before it runs, so every static helper below
     * that uses appContext needs onCreate to have run.
     */
    private static BaseApplication instance;
    private static Context appContext;

    /**
     * Finds this process's name by matching its pid against the running-process list; returns an
     * empty string when no entry matches.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * The login flag persists in preferences, so isLoggedIn returns the last saved value across
     * restarts; it reads false-or-default until something calls this.
     */
    public static void setLoginState(boolean isComplete) {
        PrefUtil.savePref(ApiUrls.loginCompleteKey, isComplete, appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isLoggedIn() {
        return PrefUtil.getBooleanPref(ApiUrls.loginCompleteKey, appContext);
    }

    private void initServer() {
        // The saved "switch_server" choice overrides the device type; the device-type switch runs
        // only when it is false.
        DeviceTypeUtil.huaweiServer = PrefUtil.getBooleanPref("switch_server", BaseApplication.getAppContext());
        if (DeviceTypeUtil.huaweiServer) {
            // 华为服务器
            LogUtil.verbose("华为服务器");
            ChangeServerUtil.getInstance().setAppServer(ServerContainer.THINMOO_HUAWEI_APP_SERVER);
        } else {
            // Type 1 selects THINMOO_APP_SERVER and type 9 selects SMART_TALK_APP_SERVER; any
            // other value leaves ChangeServerUtil's current server unchanged.
            switch (DeviceTypeUtil.getDeviceType()) {
                case 1:
                    LogUtil.verbose("西墨服务器");
                    ChangeServerUtil.getInstance().setAppServer(ServerContainer.THINMOO_APP_SERVER);
                    break;
                case 9:
                    LogUtil.verbose("新加坡服务器");
                    ChangeServerUtil.getInstance().setAppServer(ServerContainer.SMART_TALK_APP_SERVER);
                    break;
            }
            LogUtil.verbose("服务器app地址：" + ChangeServerUtil.getInstance().getCurAppServerIP());
            LogUtil.verbose("服务器Video地址：" + ChangeServerUtil.getInstance().getCurVideoServerIP());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        instance = this;

        // initServer has not run yet at this point, so the switch_server pref is read here.
        if (!PrefUtil.getBooleanPref("switch_server", this)) {
            // This runs in every process, before the process-name check below, whenever the pref
            // is false.
            CrashHandler.getInstance().init(this);
        }

        String processName = getCurProcessName(this);
        LogUtil.verbose("BaseApplication getCurProcessName=" + processName);
        // A process whose name differs from the package, or whose name lookup returned empty,
        // skips all of the initialization below.
        if (processName.equals(this.getPackageName())) {
            LogUtil.verbose("BaseApplication init");
            // Runs before the SDK setup so the server logged a few lines later is the one chosen
            // from the pref or device type.
            initServer();
            VphoneFacade.init(appContext, AppUtils.getFlavorAppName(), false, false);
            VphoneFacade.setVideoCodec("", appContext);
            LogUtil.verbose("服务器：" + ChangeServerUtil.getInstance().getCurAppServerIP());
            VphoneFacade.setCallReminder(true, this);

            // Install an empty VM policy
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
            registerActivityCallbacks();
            ClipboardHelper.getOrCreateInstance(this);

            // log 级别
            VphoneFacade.setLogEnabled(true);
            // Logger output is set to NONE, so these logs stay silent even though VphoneFacade
            // logging was just enabled.
            Logger.init("topkeeper").methodCount(2)
                    .hideThreadInfo()
                    .logLevel(com.orhanobut.logger.LogLevel.NONE);

            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

            // Builds the shared client for OkHttpUtils with 10-second connect and read timeouts
            // and a logging interceptor tagged "okhttputils".
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new com.zhy.http.okhttp.log.LoggerInterceptor("okhttputils"))
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .build();
            OkHttpUtils.initClient(client);
        }


    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

                // The count is checked before it is incremented, so this runs only when an
                // activity starts while none was started, i.e. the app returns to the foreground
                // with auto-login on.
                if (foregroundActivityCount == 0 && PrefUtil.getBooleanPref("is_autologin", appContext)) {
                    AccessController.clearCache();
                    AccessController.stopServices();
                    AccessController.disconnectDevices();
                    AccessController.releaseResources();
                }

                foregroundActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Reaching zero here means the last started activity stopped and the app went to
                // the background.
                foregroundActivityCount--;
                if (foregroundActivityCount == 0) {
                    UserDao userDao = new UserDao(appContext);
                    // A shake-open background mode of 0 for the saved username means devices are
                    // disconnected as soon as the app leaves the foreground.
                    if (userDao.getShakeOpenBgMode(PrefUtil.getStringPref("username")) == 0) {
                        AccessController.disconnectDevices();
                    }
                    // The END action is broadcast on every transition to the background, before
                    // the Bluetooth checks, so those early returns never skip it.
                    TimerMsgReceiver.sendTimerAction(getAppContext(), "com.intelligoo.activity.TimerMsgReceiver.END");

                    // Bluetooth is turned off only if neither shake- nor near-to-open is on, the
                    // adapter is not already off, and the stored BLE state equals closeValue.
                    if (userDao.isShakeOpenOn(PrefUtil.getStringPref("username")) || userDao.isAutoOpenOn(PrefUtil.getStringPref("username"))) {
                        return;
                    }
                    if (BluetoothUtil.isSupported() && !BluetoothUtil.isEnabled()) {
                        return;
                    }
                    if (!ApiUrls.closeValue.equals(PrefUtil.getStringPref(ApiUrls.bleStateKey))) {
                        return;
                    }
                    boolean isSuccess = BluetoothUtil.disable();
                    LogUtil.errorWithTag("Act_Main", "Is Bluetooth turnOff successful ："+isSuccess);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * The client id is kept under "client_id" in preferences; the getter reads it back through
     * PrefUtil without passing a context.
     */
    public void setClientId(String clientId) {
        PrefUtil.savePref("client_id", clientId, appContext);
    }

    public String getClientId() {
        return PrefUtil.getStringPref("client_id");
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * The stored account of the saved "username", or null when none is stored.
     */
    public UserAccount getLoginUser() {
        return new UserDao(appContext).queryUser(PrefUtil.getStringPref("username"));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex support during attachBaseContext, which runs before onCreate and so
        // before any code above executes.
        android.support.multidex.MultiDex.install(this);
    }

    /**
     * Shared by the lifecycle callbacks as the number of started but not yet stopped activities.
     */
    public static int foregroundActivityCount = 0;
}
