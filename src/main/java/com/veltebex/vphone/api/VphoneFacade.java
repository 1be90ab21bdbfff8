/*
 * Static front door for apps that use the SDK. Almost every method forwards to the CallManager
 * singleton, passing arguments through unchanged and returning its result where there is one. The
 * exceptions are init, which ignores start's outcome and returns 0, and setLogEnabled, which goes
 * to LogUtil instead. Call-state listeners can be added and removed here, while the event listener
 * can only be added.
 */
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
    public static int init(Context context, String appName, boolean hasSurface,
                           boolean autoAcceptCall) {
        // start's outcome is not inspected and 0 is always returned, so callers cannot detect a
        // failed start from this value.
        CallManager.getInstance().start(context, appName, hasSurface,
                autoAcceptCall);
        return 0;
    }

    @Deprecated
    public static int callDevice(String sipId, String otherName) {
        // Marked deprecated; startCall reaches placeVideoCall with a device serial and type
        // instead of a SIP id.
        return CallManager.getInstance().callDevice(sipId, otherName);
    }

    public static void zoomVideo(float zoomFactor, float cx,
                                       float cy) {
        CallManager.getInstance().zoomVideo(zoomFactor, cx,
                cy);
    }

    /**
     * 设置事件监听
     * @param adapter
     */
    public static void setDefaultListener(
            DefaultEventListener adapter) {
        // Takes DefaultEventListener, the public base class, because Listeners.EventListener
        // itself is not visible outside this package.
        CallManager.getInstance().addEventListener(adapter);
    }

    public static void enableSpeaker(boolean enable) {
        CallManager.getInstance().enableSpeaker(enable);
    }

    public static String getRemoteDisplayName(Context context) {
        return CallManager.getInstance().getRemoteDisplayName(context);
    }

    public static void startLinphoneService(Context context) {
        CallManager.getInstance().startLinphoneService(context);
    }

    public static int setSurfaceViews(SurfaceView surfaceView,
                                       SurfaceView preview) {
        return CallManager.getInstance().setupVideoWindow(surfaceView, preview);
    }

    public static int loginWithCallback(String loginAccount, String password,
                                        int accountType, Context context, Listeners.ExceptionListener exceptionListener) {
        // Returns CallManager's result code unchanged and hands the listener on with the
        // credentials.
        return CallManager.getInstance().requestVoipAccount(loginAccount, password,
                accountType, context, exceptionListener);
    }

    /**
     * 注册呼叫监听,接收{@link Listeners.LoginResultListener#onCallState}
     * @param loginResultListener
     */
    public static void setOnResultListener(Listeners.LoginResultListener loginResultListener) {
        CallManager.getInstance().addCallStateListener(loginResultListener);
    }

    public static void pauseVideo() {
        CallManager.getInstance().pauseVideo();
    }

    /**
     * 解绑呼叫监听,见{@link #setOnResultListener(Listeners.LoginResultListener)}
     * @param loginResultListener
     */
    public static void removeOnResultListener(Listeners.LoginResultListener loginResultListener) {
        // Counterpart of setOnResultListener; both take the same listener type.
        CallManager.getInstance().removeCallStateListener(loginResultListener);
    }

    public static void acceptCall() {
        CallManager.getInstance().acceptCall();
    }

    public static void exit() {
        CallManager.getInstance().exit();
    }

    /**
     * 是否开启日志
     * @param isLogOn
     */
    public static void setLogEnabled(boolean isLogOn) {
        // LogUtil.setEnabled is static, so this switches logging for the whole SDK, not only for
        // this facade.
        LogUtil.setEnabled(isLogOn);
    }

    /**
     * 移出黑名单
     * @param context
     * @param devSn
     */
    public static void removeFromBlacklist(Context context, String devSn){
        CallManager.getInstance().removeFromBlacklist(context, devSn);
    }

    /**
     * 加入黑名单
     * @param context
     * @param devSn
     * @param devType
     */
    public static void addToBlacklist(Context context, String devSn, int devType){
        CallManager.getInstance().addToBlacklist(context, devSn, devType);
    }


    public static List<String> getBlacklist(Context context) {
        return CallManager.getInstance().getBlacklist(context);
    }

    public static int startCall(String devSn, int devType, Context context, String displayName){
        // The device serial, type and display name go to placeVideoCall, and its code is returned
        // as is.
        return CallManager.getInstance().placeVideoCall(devSn, devType, context, displayName);
    }

    public static int setVideoCodec(String videoCodec, Context context){
        return CallManager.getInstance().setVideoCodec(videoCodec, context);
   }


    public static int setCallReminder(boolean remind, Context context){
        return CallManager.getInstance().setCallReminder(remind, context);
    }

    public static int openDoorDuringCall(){
        return CallManager.getInstance().openDoorDuringCall();
    }

    public static int hangUp(){
        return CallManager.getInstance().hangUp();
    }

    public static boolean hasOutgoingCall() {
        return CallManager.getInstance().hasOutgoingCall();
    }


    /**
     * Reports hasIncomingCall only; outgoing calls are checked through hasOutgoingCall.
     */
    public static boolean isCalling() {
        return CallManager.getInstance().hasIncomingCall();
    }

    public static void releaseVideo() {
        CallManager.getInstance().releaseVideo();
    }

    public static void resumeVideo() {
        CallManager.getInstance().resumeVideo();
       }



    public static boolean isSpeakerEnabled(){
        return CallManager.getInstance().isSpeakerEnabled();
    }

    public static VideoDevice getCurrentDevice() {
        // Returns CallManager's call record, typed as the VideoDevice of the call.
        return CallManager.getInstance().getCallRecord();
    }

}
