/*
 * Keeps the device of the active call in static fields, reports call events to the server, and
 * hands the device on to CallManager. startCall stores the device fields and reports the answered
 * event. It then passes the device to dispatchOpen, either straight away or after a delayed
 * snapshot download. dispatchOpen drops quick repeats and forwards the device through
 * CallDispatcher on TaskScheduler. Each report method sends one fixed event type through
 * uploadCallAction, which falls back to CallManager and the current Linphone call when the stored
 * serial or room is empty.
 */
package com.veltebex.vphone.api;

import android.graphics.Bitmap;

import com.veltebex.vphone.task.TaskScheduler;
import com.veltebex.vphone.task.callback.Task;
import com.veltebex.vphone.model.VideoDevice;
import com.veltebex.vphone.model.response.BaseResponse;
import com.veltebex.vphone.util.HttpApi;
import com.veltebex.vphone.util.ImageLoader;
import com.veltebex.vphone.util.LogUtil;
import com.thinmoo.httplib.IHttpListener;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;

/**
 * <p>
 * 功能说明：当前通话信息类，上报通话事件，下载抓拍图片。
 * </p>
 */
public class CurrentCall {

	private static String TAG="DMCurCallData";
	
	/**
	 * Static state shared by every caller. startCall sets it, and later reports read it until the
	 * next startCall overwrites it.
	 */
	private static String roomId;
	
	private static String devName;
	private static String devSn;
	private static String captureImage;
	private static String lastSignature = "";
	private static Long lastOpenTime = 0L;

	public static void reportAnswered() {
		uploadCallAction(203);
	}

	/**
	 * 上报通话事件。
	 */
	private static void uploadCallAction(final int eventType){
		// Empty stored values fall back: the serial to CallManager's remote device serial, and the
		// room to the remote SIP user name, which is "" when there is no current call.
		String sn = CurrentCall.devSn;
		String roomCode = CurrentCall.roomId;
		if (sn == null || sn.length() == 0) {
			sn = CallManager.getInstance().getRemoteDeviceSn();
		}
		if (roomCode == null || roomCode.length() == 0) {
			roomCode = getRemoteUserName();
		}
		
		// The outcome is only logged. A returnCode other than 0, or a transport failure, is
		// neither retried nor passed on to callers.
		HttpApi.reportDoorEvent(CallManager.getInstance().getLoginAccount(), sn, roomCode, eventType, new IHttpListener<BaseResponse>() {

			@Override
			public void onSuccess(BaseResponse data) {
				if(data.returnCode == 0){
					LogUtil.error(TAG, "upload call action success");
				}else{
					LogUtil.error(TAG, "upload call action fail :" + data.message);
				}
			}

			@Override
			public void onFail(int reason, String errorMsg) {
				LogUtil.error(TAG, "upload call cation fail : " + errorMsg);
			}
		});
	}

	public static void startCall(final VideoDevice device) {
		CurrentCall.devSn = device.devSn;
		CurrentCall.roomId = device.roomId;
		CurrentCall.devName = device.devName;
		CurrentCall.captureImage = device.captureImage;

		// The answered event is reported before any snapshot download starts, so the report does
		// not wait for the image.
		reportAnswered();

		// 有抓拍图片时延时下载图片后再分发
		if (captureImage != null && captureImage.length() > 0) {
			/*图片处理*/
            final Timer timer = new Timer(false);
            // Runs once after 1200 ms on a non-daemon timer thread. The task cancels the timer
            // first, so that thread ends after this single run.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    ImageLoader.load(device.captureImage, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmap(Bitmap bitmap) {
                            device.bitmap = bitmap;
                            dispatchOpen(device);
                        }

                        @Override
                        public void onError(String result) {
                            // A failed download still dispatches the device, just without a
                            // bitmap.
                            dispatchOpen(device);
                        }
                    });
                }
            }, 1200);
		} else {
			LogUtil.error(TAG, "Getting a preview picture download link failure");
			dispatchOpen(device);
		}
	}

	public static void reportRinging() {
		uploadCallAction(207);
	}

	public static void reportRejected() {
		uploadCallAction(204);
	}

	// 2秒内重复的同一请求只记录日志
	private static void dispatchOpen(final VideoDevice device) {
		// Two dispatches with equal toString() output within 2000 ms count as one. For example, a
		// device sent at t=0 and again at t=1500 is dropped, while t=2500 goes through. bitmap is
		// not part of toString, so it plays no role in the match.
		if (lastSignature.equals(device.toString()) && System.currentTimeMillis() - lastOpenTime < 2000) {
			LogUtil.debug(TAG, "Receive the same open request message!");
			return;
		}
		// Only a dispatch that passes updates the time and signature, so dropped repeats do not
		// extend the 2000 ms window.
		lastOpenTime = System.currentTimeMillis();
		lastSignature = device.toString();
		TaskScheduler.execute(new Task() {
			@Override
			public void call() {
				CallDispatcher.dispatchDevice(device);
			}
		});
	}

	public static void reportTimeout() {
		uploadCallAction(206);
	}

	private static String getRemoteUserName(){
		String result = "";
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		// Both the core and its current call are checked for null before the remote address is
		// read.
		if(lc != null && lc.getCurrentCall() != null){
			LinphoneAddress address = lc.getCurrentCall().getRemoteAddress();
			result = address.getUserName();
		}
		return result;
	}
}
