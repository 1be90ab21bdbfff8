/*
 * Shows a door device's incoming call as a dialog over the lock screen and lets the user open the
 * door or decline it. onCreate looks up the call by the "connTime" intent extra, registers a
 * call-state listener with VphoneFacade and shows a RequestDialog. Confirming sends
 * HttpApi.openDoor; declining stops ringing and finishes. A HANG_UP state from the facade also
 * finishes the screen. onDestroy dismisses the tracked dialogs and unregisters the listener.
 */
package com.veltebex.vphone.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.veltebex.vphone.R;
import com.veltebex.vphone.api.Listeners;
import com.veltebex.vphone.api.CallManager;
import com.veltebex.vphone.api.VphoneFacade;
import com.veltebex.vphone.config.CallState;
import com.veltebex.vphone.model.VideoDevice;
import com.veltebex.vphone.model.response.BaseResponse;
import com.veltebex.vphone.util.HttpApi;
import com.veltebex.vphone.util.LogUtil;
import com.veltebex.vphone.util.RequestDialog;
import com.veltebex.topkeeper.util.ToastUtils;
import com.thinmoo.httplib.IHttpListener;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneManager;

/**
 * 视频预览
 */
public class DMPreviewActivity extends BaseActivity {

    /**
     * Dialogs shown by this screen; dismissDialogs closes any still visible and empties the list
     * so none outlives the activity.
     */
    private List<RequestDialog> activeDialogs = new ArrayList<RequestDialog>();
    private Context hostContext;

    private void dismissDialogs() {
        if (activeDialogs.size() <= 0) return;
        for (RequestDialog dialog : activeDialogs) {
            if (dialog.isShowing()) dialog.dismiss();
        }
        activeDialogs.clear();
    }

    @Override
    public void onBackPressed() {
        // Back both silences the ringtone and closes the screen, the same as the decline path in
        // the dialog.
        LinphoneManager.getInstance().stopRinging();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_dmpreview);
        hostContext = this;

        long connTime = getIntent().getLongExtra("connTime", 0);
        // Without a connTime extra (default 0) or a matching call, the screen stays open with only
        // its layout: no listener is registered and no dialog is shown.
        if (connTime == 0) return;

        final VideoDevice videoDevice = CallManager.getInstance().getCallInfo(connTime);
        if (videoDevice == null) return;

        // The lock-screen flags are added only once a call is found, so the device wakes and shows
        // the prompt over the keyguard.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );

        /**
         * 挂断监听
         */
        VphoneFacade.setOnResultListener(callListener);

        RequestDialog dialog = new RequestDialog(this, R.style.dialog, videoDevice.devName, videoDevice.bitmap, new RequestDialog.ConfirmListener() {
            @Override
            public void onConfirm(final Dialog dialog, boolean isconfirm) {
                if (!isconfirm) {
                    LinphoneManager.getInstance().stopRinging();
                    finish();//取消
                    return;
                }

                /**
                 * 开门请求
                 */
                HttpApi.openDoor(videoDevice.devSn, 5, new IHttpListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        LinphoneManager.getInstance().stopRinging();

                        // Only returnCode 0 counts as opened; on any other code the dialog stays
                        // up so the user can confirm again, although ringing has already stopped.
                        if (baseResponse.returnCode == 0) {//成功
                            dialog.dismiss();
                            finish();
                            ToastUtils.showToast(hostContext, getResources().getString(R.string.dm_open_succeed));
                            LogUtil.error(activityTag, getResources().getString(R.string.dm_open_succeed) + ":" + baseResponse.message);
                        } else {
                            ToastUtils.showToast(hostContext, getResources().getString(R.string.dm_open_fail));
                            LogUtil.error(activityTag, getResources().getString(R.string.dm_open_fail) + ":" + baseResponse.message);
                        }
                    }

                    @Override
                    public void onFail(int reason, String errorMsg) {
                        // A request failure is only logged: the dialog stays open and ringing is
                        // not stopped.
                        LogUtil.error(activityTag, getResources().getString(R.string.dm_open_fail) + errorMsg);
                    }
                });
            }
        }).setMessage(getResources().getString(R.string.dm_open_request));

        dialog.show();

        // Recording the dialog lets onDestroy dismiss it if the activity ends while it is still
        // showing.
        activeDialogs.add(dialog);
    }

    @Override
    protected void onDestroy() {
        dismissDialogs();
        // Pairs with setOnResultListener in onCreate so the facade no longer calls back into a
        // destroyed screen.
        VphoneFacade.removeOnResultListener(callListener);
        super.onDestroy();
    }

    /**
     * Only HANG_UP is acted on; every other call state is ignored.
     */
    private Listeners.LoginResultListener callListener = new Listeners.LoginResultListener() {
        @Override
        public void onCallState(CallState state, String message) {
            if (state == CallState.HANG_UP) {
                finish();
            }
        }
    };
}
