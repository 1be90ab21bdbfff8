/*
 * Static entry points that forward call states, messages, video devices and codes to the
 * CallManager singleton, so callers such as CurrentCall need no instance of their own. Each method
 * is one delegating call with no state of its own.
 */
package com.veltebex.vphone.api;

import android.content.Context;

import com.veltebex.vphone.model.VideoDevice;

import org.linphone.core.LinphoneCall;

public class CallDispatcher {

	// Dispatch the call state to the callback of call manager
	public static void dispatchState(LinphoneCall.State state, String message){
		CallManager.getInstance().dispatchCallState(state, message);
	}

	public static void dispatchMessage(String message, Context context){
		CallManager.getInstance().onMessageReceived(message, context);
	}

	public static void dispatchDevice(VideoDevice device){
		CallManager.getInstance().pushVideo(device);
	}

	public static void dispatchCallCode(int code){
		CallManager.getInstance().dispatchCode(code);
	}

	/**
	 * Error codes go to dispatchStatus, while dispatchCallCode above uses dispatchCode.
	 */
	public static void dispatchError(int code){
		CallManager.getInstance().dispatchStatus(code);
	}

}
