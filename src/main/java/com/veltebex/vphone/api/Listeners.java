/*
 * Groups the callback interfaces that CallManager's listeners use. ExceptionListener is passed to
 * VphoneFacade.loginWithCallback, and LoginResultListener is registered through
 * setOnResultListener. EventListener is package-private, so outside code reaches it only by
 * extending DefaultEventListener.
 */
package com.veltebex.vphone.api;

import com.veltebex.vphone.config.CallState;
import com.veltebex.vphone.exception.SdkException;
import com.veltebex.vphone.model.VideoDevice;

/**
 *  {@link com.veltebex.vphone.api.CallManager}所有监听集合
 */
public class Listeners {


    /**
     * 接收{@link VphoneFacade#loginWithCallback} 接口请求结果
     */
    public interface ExceptionListener {
        void onException(int code, SdkException e);
    }

    public interface ErrorCodeListener {
        void onErrorCode(int code);
    }


    /**
     * 接收SDK呼叫状态
     */
    public interface LoginResultListener {
        void onCallState(CallState state, String message);
    }

    interface EventListener {

        void onFailure(int code, String errorMsg);

        void onDeviceReady(VideoDevice device);

        void onMessage(String message);

        void onCode(int code);

        void onCommand(int code, String message);
    }

}
