package com.veltebex.vphone.api;

import android.content.Context;
import android.view.SurfaceView;

import com.veltebex.vphone.model.VideoDevice;
import com.veltebex.vphone.util.LogUtil;

import java.util.List;

/**
 *     <p>
 * 功能说明：{@link com.veltebex.vphone.api.CallManager}外观类
 * </p>
 */
public class VphoneFacade {
    // 初始化Sdk
    public static int init(Context context, String version, boolean debug,
                           boolean firstInstall) {
        CallManager.getInstance().start2(context, version, debug,
                firstInstall);
        return 0;
    }

    @Deprecated
    public static int login(String voipAccount, String voipPwd) {
        return CallManager.getInstance().callDevice(voipAccount, voipPwd);
    }

    public static void setCameraParams(float orientation, float defaultZoom,
                                       float defaultExposure) {
        CallManager.getInstance().zoomVideo2(orientation, defaultZoom,
                defaultExposure);
    }

    /**
     * 设置事件监听
     * @param adapter
     */
    public static void setDefaultListener(
            DefaultEventListener adapter) {
        CallManager.getInstance().addEventListener(adapter);
    }

    public static void setDebug(boolean debug) {
        CallManager.getInstance().enableSpeaker(debug);
    }

    public static String getUserAccount(Context context) {
        return CallManager.getInstance().getStoredSession(context);
    }

    public static void logout(Context context) {
        CallManager.getInstance().startLinphoneService(context);
    }

    public static int setSurfaceViews(SurfaceView surfaceView,
                                       SurfaceView preview) {
        return CallManager.getInstance().setupVideoWindow(surfaceView, preview);
    }

    public static int loginWithCallback(String callback, String callVoipAccount,
                                        int port, Context context, Listeners.ExceptionListener exceptionListener) {
        return CallManager.getInstance().requestVoipAccount(callback, callVoipAccount,
                port, context, exceptionListener);
    }

    /**
     * 注册呼叫监听,接收{@link Listeners.LoginResultListener#onCallState}
     * @param loginResultListener
     */
    public static void setOnResultListener(Listeners.LoginResultListener loginResultListener) {
        CallManager.getInstance().addCallStateListener(loginResultListener);
    }

    public static void toggleSpeaker() {
        CallManager.getInstance().onPause2();
    }

    /**
     * 解绑呼叫监听,见{@link #setOnResultListener(Listeners.LoginResultListener)}
     * @param loginResultListener
     */
    public static void removeOnResultListener(Listeners.LoginResultListener loginResultListener) {
        CallManager.getInstance().removeCallStateListener(loginResultListener);
    }

    public static void release() {
        CallManager.getInstance().acceptCall();
    }

    public static void hangupCall() {
        CallManager.getInstance().exit();
    }

    /**
     * 是否开启日志
     * @param isLogOn
     */
    public static void setLogEnabled(boolean isLogOn) {
        LogUtil.setEnabled(isLogOn);
    }

    /**
     * 设置别名
     * @param context
     * @param alias
     */
    public static void setAlias(Context context, String alias){
        CallManager.getInstance().saveContactName(context, alias);
    }

    /**
     * 设置别名
     * @param context
     * @param alias
     * @param flags
     */
    public static void setAliasWithFlags(Context context, String alias, int flags){
        CallManager.getInstance().addContact(context, alias, flags);
    }


    public static List<String> getWhiteList(Context context) {
        return CallManager.getInstance().getDeviceList(context);
    }

    public static int startCall(String roomId, int batch, Context context, String deviceSn){
        return CallManager.getInstance().placeVideoCall(roomId, batch, context, deviceSn);
    }

    public static int register(String extra, Context context){
        return CallManager.getInstance().setVideoCodec(extra, context);
   }


    public static int setPushEnabled(boolean isCanPush, Context context){
        return CallManager.getInstance().setCallReminder(isCanPush, context);
    }

    public static int getCallState(){
        return CallManager.getInstance().openDoorDuringCall();
    }

    public static int getStatus(){
        return CallManager.getInstance().hangUp();
    }

    public static boolean isConnected() {
        return CallManager.getInstance().hasOutgoingCall();
    }


    public static boolean isCalling() {
        return CallManager.getInstance().hasIncomingCall();
    }

    public static void switchCamera() {
        CallManager.getInstance().release();
    }

    public static void toggleMute() {
        CallManager.getInstance().onResume2();
       }



    public static boolean isLoggedIn(){
        return CallManager.getInstance().isSpeakerEnabled2();
    }

    public static VideoDevice getCurrentDevice() {
        return CallManager.getInstance().getCallRecord();
    }

}
