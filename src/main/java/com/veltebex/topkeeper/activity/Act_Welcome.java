/*
 * Splash screen: onCreate initializes AccessController, sets the splash artwork, then schedules
 * one delayed navigation on mainHandler, with the destination chosen at start. A stored login user
 * with the is_autologin preference set leads to Act_Main; otherwise the login class from
 * DeviceTypeUtil is opened.
 */
package com.veltebex.topkeeper.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.AppUtils;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;

/**
 * Shows the splash for SPLASH_DELAY, then opens the main screen or the launch screen, unless the
 * user has left the splash by then.
 */
public class Act_Welcome extends BaseActivity {

    private static String TAG = "Act_Welcome";

    /**
     * Milliseconds, as taken by postDelayed.
     */
    private static long SPLASH_DELAY = 1000;
    private              long startTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcom);
        AccessController.init(this);
        LogUtil.error("telephone intent = " + getIntent().toString());
        setupSplash();
        // Both conditions are needed: a cached user without auto-login still goes to the login
        // screen.
        if (BaseApplication.getInstance().getLoginUser() != null && PrefUtil.getBooleanPref("is_autologin", BaseApplication.getAppContext())) {
            startTime = System.currentTimeMillis();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked when the task runs, because the splash may already be closing after
                    // the delay; returning here keeps the next screen from opening.
                    if (isFinishing()) {
                        return;
                    }
                    navigateTo(Act_Main.class);
                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                }
            }, SPLASH_DELAY);

        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    navigateTo(DeviceTypeUtil.getLoginActivityClass());
                    finish();
                }
            }, SPLASH_DELAY);
        }
    }

    /******
     * 设置闪屏页面
     */
    private void setupSplash() {
        ImageView ivSplash = (ImageView) findViewById(R.id.iv_splash);
        int device_type = DeviceTypeUtil.getDeviceType();
        // Device types 9, 10, 6, 15 and 17 show a single image from DeviceTypeUtil. Every other
        // type shows the generic welcome image, with the app name, logo and instructions filled
        // in.
        if(device_type == 9 || device_type == 10 || device_type == 6 || device_type == 15 || device_type == 17){
            ivSplash.setImageResource(DeviceTypeUtil.getSplashImage());
        }else{
            ivSplash.setImageResource(R.drawable.welcome);

            ((TextView)findViewById(R.id.tv_app_name)).setText(AppUtils.getAppName());
            ((ImageView)findViewById(R.id.iv_app_logo)).setImageResource(DeviceTypeUtil.getAppLogoRes());
            ((TextView)findViewById(R.id.tv_instructions)).setText(R.string.instructions);
        }
    }

}
