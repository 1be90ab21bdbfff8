/*
 * Wraps a Linphone SIP core and a set of HTTP calls into one process-wide singleton that logs in,
 * places and answers video calls, and relays control messages to and from door devices. start must
 * run first in the app's main process: it stores flags, starts the SIP service and registers
 * network and activity callbacks that later trigger re-login. Login goes from requestVoipAccount
 * through fetchVoipAccount and startBackgroundTasks to LoginThread, which registers a SIP account;
 * registrationListener then reports the outcome through notifyResult. Fields such as
 * pendingCallback, dialingCall, incomingRinging and pendingCalls are shared between the SIP
 * callbacks, the main-thread handler and the public methods.
 */
package com.veltebex.vphone.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.veltebex.vphone.R;
import com.veltebex.vphone.activity.DMPreviewActivity;
import com.veltebex.vphone.api.Listeners.ErrorCodeListener;
import com.veltebex.vphone.api.Listeners.EventListener;
import com.veltebex.vphone.api.Listeners.ExceptionListener;
import com.veltebex.vphone.api.Listeners.LoginResultListener;
import com.veltebex.vphone.config.CallState;
import com.veltebex.vphone.model.VideoDevice;
import com.veltebex.vphone.model.response.BaseResponse;
import com.veltebex.vphone.model.response.ListResponse;
import com.veltebex.vphone.model.response.VoipAccountResponse;
import com.veltebex.vphone.model.response.WhiteUserEntity;
import com.veltebex.vphone.exception.SdkException;
import com.veltebex.vphone.task.TaskScheduler;
import com.veltebex.vphone.task.callback.Task;
import com.veltebex.vphone.util.AppContextProvider;
import com.veltebex.vphone.util.HttpApi;
import com.veltebex.vphone.util.LogUtil;
import com.veltebex.vphone.util.NotificationHelper;
import com.veltebex.vphone.util.PrefStore;
import com.veltebex.topkeeper.activity.DmCallIncomingActivity;
import com.veltebex.topkeeper.util.ToastUtils;
import com.thinmoo.httplib.IHttpListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.LinphoneUtils;
import org.linphone.core.DMVPhoneCoreListenerBase;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.core.Reason;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public final class CallManager {

	/**
	 * Prefix of the push alias that handler message 28 builds from the login account.
	 */
	private static final String PUSH_PREFIX = "dmvphone";
	private static final String DEBUG = "DMVPhoneManager";

	/**
	 * Set by initInMainProcess; when start has not run, getContext fills it from
	 * AppContextProvider on first use.
	 */
	private Context context =null;
	/**
	 * Static, so the value given to start is shared by every caller of getAppName.
	 */
	private static String appName="MVDPDemo";
	private String loginAccount=null;
	private String password=null;
	/**
	 * Sent with the credentials to HttpApi.login and HttpApi.getWhitelist.
	 */
	private int accountType = 1;
	/**
	 * Filled by a successful login response and otherwise read back from PrefStore by
	 * getVoipAccount.
	 */
	private String voipAccount =null;
	private String voipPassword=null;
	private SurfaceView renderView;
	private SurfaceView previewView;
	/**
	 * Overwritten by each successful checkAccount response in requestCall and addToBlacklist, so
	 * it holds the last id looked up.
	 */
	private String sipId;


	/**
	 * Room used by the most recent sendControlMessage; kept between calls.
	 */
	private LinphoneChatRoom chatRoom;
	private AndroidVideoWindowImpl videoWindow;
	/**
	 * Handed to the SIP service by applyIncomingActivity each time LoginThread runs.
	 */
	private Class<? extends Activity> incomingActivity = DmCallIncomingActivity.class;
	/**
	 * Despite the element type, these listeners receive call-state changes through
	 * dispatchCallState.
	 */
	private List<LoginResultListener> callStateListeners = new ArrayList<LoginResultListener>();
	/**
	 * Receives plain integer codes from dispatchStatus.
	 */
	private List<ErrorCodeListener> statusListeners = new ArrayList<ErrorCodeListener>();
	/**
	 * Receives every registration and login result from notifyResult, including progress codes.
	 */
	private List<ExceptionListener> resultListeners = new ArrayList<ExceptionListener>();

	/**
	 * One-shot callback for the current login attempt; notifyResult or handler message 29 calls it
	 * once and then clears it.
	 */
	private ExceptionListener pendingCallback = null;
	private List<EventListener> eventListeners = new ArrayList<EventListener>();

	private LinphonePreferences preferences;
	private LoginThread loginThread;

	/**
	 * True from IncomingReceived until a call ends or is released; onAppForeground skips re-login
	 * while it is set.
	 */
	private boolean incomingRinging = false;
	/**
	 * Most recent outgoing call seen by callListener, or the incoming call chosen by acceptCall.
	 */
	private LinphoneCall dialingCall;
	private int counter = 0;
	/**
	 * Counts created minus destroyed activities; reaching zero marks the app as gone from the
	 * foreground.
	 */
	private int activityCount = 0;
	/**
	 * Counts started minus stopped activities, used the same way as activityCount.
	 */
	private int startedCount = 0;
	/**
	 * Time of the last foreground re-login, used to throttle onAppForeground to one per 10
	 * seconds.
	 */
	private long lastWakeTime = 0;
	// logins started so far; exit's delayed service stop is skipped if one started since
	private volatile int loginCount = 0;
	// 存放来自服务器的通话参数。 <TimeStamp,VideoDevice>
	private Map<Long, VideoDevice> pendingCalls = new TreeMap<Long, VideoDevice>();
	/**
	 * Guards attaching and detaching the video window in resumeVideo and pauseVideo.
	 */
	private final Object surfaceLock = new Object();

	// 返回当前话机的注册状态
	private DMVPhoneCoreListenerBase registrationListener = new DMVPhoneCoreListenerBase() {
		@Override
		public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState cstate, String smessage) {
			LogUtil.error("registrationState","---------登录监听回调,state="+cstate+",smessage="+smessage);
			LogUtil.info("DMVPhoneManager", smessage);
			// Only a successful registration sets the logged-in flag and applies video settings;
			// code 0 also resolves pendingCallback at once in notifyResult.
			if (cstate == LinphoneCore.RegistrationState.RegistrationOk) {
				SdkStatus.setLoggedIn(true, getContext());
				initVideoSettings();
				notifyResult(0, null);
			} else if (cstate == LinphoneCore.RegistrationState.RegistrationFailed) {
				SdkStatus.setLoggedIn(false, getContext());
				if (cfg.getError() == Reason.BadCredentials) {
					SdkException exception = new SdkException(9,
							"onFailure: Bad Credentials");
					notifyResult(9, exception);
				} else if (cfg.getError() == Reason.Unauthorized) {
					SdkException exception = new SdkException(9,
							"onFailure: Unauthorized");
					notifyResult(9, exception);
				} else if (cfg.getError() == Reason.IOError) {
					SdkException exception = new SdkException(9,
							"onFailure: IOError");
					notifyResult(9, exception);
				} else {
					SdkException exception = new SdkException(1,
							"login: onFailure");
					notifyResult(1, exception);
				}
			} else if (cstate == LinphoneCore.RegistrationState.RegistrationProgress) {
				SdkException exception = new SdkException(6,
						"login: In the registration process");
				notifyResult(6, exception);
			} else if (cstate == LinphoneCore.RegistrationState.RegistrationNone) {
				SdkException exception = new SdkException(7,
						"login: none registration");
				notifyResult(7, exception);
			} else if (cstate == LinphoneCore.RegistrationState.RegistrationCleared) {
				SdkException exception = new SdkException(8,
						"login: registration cleared");
				notifyResult(8, exception);
			} else {
				SdkException exception = new SdkException(
						5,"login: unknow Error");
				notifyResult(5, exception);
			}
		}
	};
	/**
	 * Tracks ringing and dialing state for every call event; it does not forward events to
	 * listeners.
	 */
	private DMVPhoneCoreListenerBase callListener = new DMVPhoneCoreListenerBase() {
		@Override
		public void callState(final LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state, final String msg) {
			// Set here and read by onAppForeground so that a re-login does not tear down the core
			// while a call is ringing.
			if (state == LinphoneCall.State.IncomingReceived) {
				incomingRinging = true;
			}

			// 记录当前正在呼出的电话
			if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
				// Scans every call, not just the one in this event, and keeps the first call found
				// in any of the four outgoing states.
				for (LinphoneCall lcall : LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc())) {
					if (LinphoneCall.State.OutgoingInit == lcall.getState() ||
							LinphoneCall.State.OutgoingProgress == lcall.getState() ||
							LinphoneCall.State.OutgoingRinging == lcall.getState() ||
							LinphoneCall.State.OutgoingEarlyMedia == lcall.getState()) {
						dialingCall = lcall;
						LogUtil.error("-----------cal="+lcall.toString());
						break;
					}
				}
			}
			// Reference comparison: only the end of the call recorded as dialing clears
			// dialingCall.
			if (call == dialingCall && (LinphoneCall.State.CallEnd == state)) {
				incomingRinging = false;
				dialingCall = null;
			}

			// Any ended or released call clears the ringing flag, whichever call it was.
			if (LinphoneCall.State.CallEnd == state || LinphoneCall.State.CallReleased == state) {
				incomingRinging = false;
			}
		}
	};

	/**
	 * Runs on the main looper; message codes are 29 delayed login result, 0 whitelist fetch, 26
	 * push registration, 27 expiry purge and 28 push alias.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Posted by notifyResult one second after a failure; the callback fires only if no
				// other result consumed it in the meantime.
				case 29:
					if (pendingCallback != null) {
						SdkException exception = (SdkException) msg.obj;
						pendingCallback.onException(exception.getErrorCode(), exception);
						pendingCallback = null;
					}
					break;
				// Sent after a successful login; each whitelist entry maps a device's VoIP account
				// to its name and serial, which getRemoteDisplayName and getRemoteDeviceSn later
				// read back. A failed request is ignored.
				case 0:
					HttpApi.getWhitelist(getLoginAccount(), password, accountType, new IHttpListener(){
						@Override
						public void onSuccess(Object resp) {
							ListResponse<WhiteUserEntity> listResponse=(ListResponse<WhiteUserEntity>)resp;
							handleWhiteList(listResponse);
						}
						@Override
						public void onFail(int retCode, String errorMsg) {
						}
						void handleWhiteList(ListResponse<WhiteUserEntity> whitelistResponse){
							try {
								// Only a return code of 0 with a non-empty list is processed; any
								// exception while saving is printed and the rest of the list
								// skipped.
								if (whitelistResponse != null && whitelistResponse.returnCode == 0) {
									List<WhiteUserEntity> list=whitelistResponse.list;
									if (list != null && list.size() != 0) {
										for(int i=0;i<list.size();i++){
											// Name and serial are stored separately, so an entry
											// missing one of them still saves the other when the
											// VoIP account is present.
											WhiteUserEntity entity=list.get(i);
											String devName=entity.devName;
											String voipAccount=entity.devVoipAccount;
											String devSn=entity.devSn;
											//添加弹出框的联系人
											if((!TextUtils.isEmpty(devName)) && (!TextUtils.isEmpty(voipAccount))) {
												PrefStore.saveDisplayName(voipAccount, devName, getContext());
											}
											if((!TextUtils.isEmpty(devSn)) && (!TextUtils.isEmpty(voipAccount))) {
												PrefStore.saveDeviceSn(voipAccount, devSn, getContext());
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					break;
				// The bundle is built by registerPushToken with keys loginAccount, brands and
				// token.
				case 26:
					Bundle bundle= (Bundle) msg.obj;
					String loginAccount=bundle.getString("loginAccount");
					String brands=bundle.getString("brands");
					String deviceToken=bundle.getString("token");
					LogUtil.info("DMVPhoneManager","向服务器注册信息:"+loginAccount+brands+deviceToken);
					HttpApi.registerPush(loginAccount, brands, deviceToken, new IHttpListener(){
						@Override
						public void onSuccess(Object resp) {
							ListResponse<String> listResponse= (ListResponse<String>)resp;
							handleRegisterResponse(listResponse);
						}
						@Override
						public void onFail(int retCode, String errorMsg) {
							LogUtil.error(DEBUG, errorMsg);
						}
						void handleRegisterResponse(ListResponse<String> listResponse){
							LogUtil.error(DEBUG, listResponse.message);
						}
					});
					break;
				// Scheduled by pushVideo 20 seconds after each device push to drop expired
				// pendingCalls entries.
				case 27:
					purgeStaleEntries();
					break;
				//设置别名
				case 28:
					// Example: account "x.y" gives alias "dmvphonex_y"; each '@' and '.' becomes
					// '_' after the prefix. An empty or null account sets no alias.
					String account = getLoginAccount();
					if (account != null && !"".equals(account)) {
						LogUtil.error(DEBUG,"SET ALIAS: account : " + account.replaceAll("@", "_").replaceAll("\\.", "_"));
						PushManager.setPushAlias(getContext(), PUSH_PREFIX+account.replaceAll("@", "_").replaceAll("\\.", "_"));
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Private so that InstanceHolder creates the only instance.
	 */
	private CallManager(){}
	/**
	 * SingleTon pattern, thread-safe, lazy loading.
	 */
	public static CallManager getInstance(){
		return InstanceHolder.instance;
	}

	/**
	 * The JVM initialises this holder class on first access to getInstance, which makes creation
	 * lazy and done once.
	 */
	private static class InstanceHolder{
		private static final CallManager instance=new CallManager();
	}

	/**
	 * SDK Start method, used for init the SDK.
	 * @param ctx MUST be the Application Context
	 * @param appName the 'appName' will be display as the CallingDialog Caption.
	 */
	void start(Context ctx,String appName,boolean hasSurface,boolean autoAcceptCall){
		//只有主进程才需要初始化
		if(!initInMainProcess(ctx)){
			Log.e("DMVPhoneManager","enter the service process!");
			return;
		}
		// Reached only in the main process; initInMainProcess has already stored the context and
		// marked the SDK initialised.
		CallManager.appName=appName;
		// These flags are stored through PrefStore rather than in fields, so code outside this
		// class can read them.
		PrefStore.put("dm_hasSurface", Boolean.valueOf(hasSurface),ctx);
		PrefStore.put("dm_autoAccept", Boolean.valueOf(autoAcceptCall),ctx);

		// Service and callback setup runs once per start call; calling start again registers the
		// network and activity callbacks again.
		startServices(ctx);
	}
	/**
	 * Set the video windows
	 * @param renderSurface
	 * @param previewSurface
	 * @return status code
	 */
	int setupVideoWindow(SurfaceView renderSurface, SurfaceView previewSurface)
	{
		// Any non-zero SDK status is returned unchanged and no views are stored.
		int code= SdkStatus.checkStatus(getContext());
		if(code!=0){
			return code;
		}
		this.renderView= renderSurface;
		this.previewView=previewSurface;
		// Keeps the preview surface drawn above the remote video surface as a media overlay.
		this.renderView.setZOrderOnTop(false);
		this.previewView.setZOrderOnTop(true);
		this.previewView.setZOrderMediaOverlay(true);

		// The callbacks attach each surface to the SIP core when it becomes ready and detach it
		// with null when it is destroyed.
		videoWindow = new AndroidVideoWindowImpl(this.renderView, this.previewView, new AndroidVideoWindowImpl.VideoWindowListener() {
			@Override
			public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
				setVideoWindow(vw);
				Log.d("DMVPhoneManager","RenderingSurfaceReady");
			}

			@Override
			public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
				setVideoWindow(null);
				Log.d("DMVPhoneManager","RenderingSurfaceDestroyed");
			}
			@Override
			public void onVideoPreviewSurfaceDestroyed(
					AndroidVideoWindowImpl vw) {
				Log.d("DMVPhoneManager","PreviewSurfaceDestroyed");
				setPreviewWindow(null);
			}
			@Override
			public void onVideoPreviewSurfaceReady(
					AndroidVideoWindowImpl vw, SurfaceView surface) {
				Log.d("DMVPhoneManager","PreviewSurfaceReady");
				// The ready preview surface replaces the stored previewView before it is handed to
				// the core.
				previewView = surface;
				setPreviewWindow(previewView);

			}
		});
		return 0;
	}

	/**
	 * Returns 805 before init; otherwise returns 0 at once, and the login outcome arrives later
	 * through the listener l.
	 */
	int requestVoipAccount(String loginAccount, String password, int accountType,final Context ctx, ExceptionListener l){

		if(!SdkStatus.isInitialized(getContext())){
			LogUtil.error("DMVPhoneManager", "Please init sdk first!");
			return 805;
		}
		this.loginAccount=loginAccount;
		this.password=password;
		this.accountType=accountType;
		// Replaces any earlier pending callback, which will then never be called.
		this.pendingCallback=l;
		fetchVoipAccount();
		return 0;
	}

	/**
	 * Returns the SDK status code if non-zero, 820 when no SIP core exists, else 0; the call
	 * itself is placed asynchronously.
	 */
	int placeVideoCall(String other, int type, Context ctx, String displayName){
		int code= SdkStatus.checkStatus(getContext());
		if(code != 0){
			return code;
		}
		if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
			requestCall(other, type, displayName);
			return 0;
		}
		return 820;
	}

	// 根据账号向服务器查询对应的视频账号后呼叫
	private void requestCall(String account, int type, final String displayName) {
		// Silently returns when not logged in; placeVideoCall still reports 0 in that case.
		if (!SdkStatus.isLoggedIn(getContext())) {
			LogUtil.debug("DMVPhoneManager", "User not login");
			return;
		}
		// A type of 32 is sent to the server as 2; every other type is passed through.
		HttpApi.checkAccount(account, type == 32 ? 2 : type, new IHttpListener(){
			@Override
			public void onSuccess(Object resp) {
				handleCallResponse((VoipAccountResponse) resp);
			}

			@Override
			public void onFail(int retCode, String errorMsg) {
				LogUtil.error(DEBUG, "呼叫失败,网络错误");
			}
			void handleCallResponse(VoipAccountResponse response){
				LogUtil.error("DMHttpHelper", response.toString());
				try{
					int ret = response.returnCode;
					// Success is judged by the message text "ok", not by returnCode, which is only
					// logged.
					if("ok".equals(response.message)){
						sipId = response.voipAccount;
						// An empty VoIP account means the target has no video account bound, so no
						// call is placed.
						if (!"".equals(sipId)) {
							String sipUri = "sip:" + sipId + "@" + ConfigManager.getInstance().getVideoServerIp()
									+ ":" + ConfigManager.getInstance().getVideoServerPort();
							// Shown name precedence: the caller's displayName, then the login
							// account, then the empty string.
							String name;
							if (displayName != null && !"".equals(displayName)) {
								name = displayName;
							} else if (getLoginAccount() != null && !"".equals(getLoginAccount())) {
								name = getLoginAccount();
							} else {
								name = "";
							}
							// Sent before dialing so the receiver's onMessageReceived command 4
							// can store this caller's name against its VoIP account.
							sendControlMessage("ControlDevice:4:" + getVoipAccount() + ":" + name + ":38B86E8C58EA5F1A", sipId);
							LinphoneManager.getInstance().newOutgoingCall(sipUri, name);
						} else {
							LogUtil.debug(DEBUG, "Unbound VPhone Account,呼叫失败:821");
						}
					}else{
						LogUtil.debug(DEBUG, "呼叫失败,ret=" + ret);
					}
				}catch (Exception e) {
					LogUtil.error("呼叫出错了："+e.toString());
				}
			}
		});
	}

	/**
	 * No-op when the SIP core has been destroyed.
	 */
	void enableSpeaker(boolean enable){
		LinphoneCore core=LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if(core!=null){
			core.enableSpeaker(enable);
		}
	}

	/**
	 * Accepts only "VP8", "H264" or the empty string meaning all codecs; anything else returns 808
	 * and stores nothing.
	 */
	int setVideoCodec(String videoCodec,Context ctx) {

		if (!"VP8".equals(videoCodec)
				&& !"H264".equals(videoCodec) && !"".equals(videoCodec)) {
			return 808;
		}
		// Stored only; applyVideoCodec reads it the next time initVideoSettings runs, which
		// happens on successful registration.
		PrefStore.put("dm_videocodec", videoCodec, ctx);
		return 0;
	}

	/**
	 * Unlike placeVideoCall, this dials a SIP id directly with no server lookup and no login check
	 * beyond SdkStatus.checkStatus.
	 */
	int callDevice(String sipId,String otherName) {

		int code= SdkStatus.checkStatus(getContext());
		if(code!=0){
			return code;
		}

		if(LinphoneManager.getLcIfManagerNotDestroyedOrNull()!=null) {
			// The command 4 message here carries the callee's own sipId and otherName.
			sendControlMessage("ControlDevice:4:" + sipId + ":" + otherName + ":38B86E8C58EA5F1A",sipId);
			String sipUri = "sip:" + sipId + "@" + ConfigManager.getInstance().getVideoServerIp()
					+ ":" + ConfigManager.getInstance().getVideoServerPort();
			LinphoneManager.getInstance().newOutgoingCall(sipUri, otherName);
			return 0;
		}
		return 820;
	}

	/**
	 * Duplicate registrations of the same listener are ignored.
	 */
	void addEventListener(EventListener l){
		if (!eventListeners.contains(l))
			eventListeners.add(l);
	}

	void addCallStateListener(LoginResultListener l){
		if (!callStateListeners.contains(l))
			callStateListeners.add(l);
	}

	/**
	 * An entry is dropped once it is more than 19.5 seconds old.
	 */
	private void purgeStaleEntries(){

		Long now = System.currentTimeMillis();

		if (pendingCalls.size() > 0) {
			Iterator<Map.Entry<Long, VideoDevice>> it = pendingCalls.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Long, VideoDevice> entry = it.next();
				Long key = entry.getKey();

				// Example: an entry stored at 1000 ms is removed by a purge at 21000 ms, since
				// 20000 exceeds 19500.
				if (now - key > 19500L) {//超过有效时间
					it.remove();
				}
			}
		}
	}

	/**
	 * Exact lookup by the timestamp pushVideo used as the key and passed on as connTime; returns
	 * null for unknown or already purged keys.
	 */
	public VideoDevice getCallInfo(long conntime) {

		if (pendingCalls.size() > 0) {

			if (pendingCalls.containsKey(conntime)) {
				return pendingCalls.get(conntime);
			}
		}

		return null;
	}

	/**
	 * Removing a listener that was never added has no effect.
	 */
	void removeCallStateListener(LoginResultListener l){

		callStateListeners.remove(l);
	}

	/**
	 * Resolves the device's VoIP account first, then stores it in the blacklist for the current
	 * login account; type 32 is sent as 2 as in requestCall.
	 */
	void addToBlacklist(final Context ctx, final String devSn,int type){

		HttpApi.checkAccount(devSn, type==32?2:type, new IHttpListener(){
			@Override
			public void onSuccess(Object resp) {
				handleAddResponse((VoipAccountResponse) resp);
			}

			@Override
			public void onFail(int retCode, String errorMsg) {
				LogUtil.error(DEBUG, "添加失败，"+errorMsg);
			}
			void handleAddResponse(VoipAccountResponse response){
				LogUtil.error("DMHttpHelper", response.toString());
				try{
					int ret = response.returnCode;
					if("ok".equals(response.message)){

						// Also overwrites the shared sipId field used by requestCall.
						sipId = response.voipAccount;

						// Without a known login account the entry is not stored, even though the
						// lookup succeeded.
						if (!TextUtils.isEmpty(getLoginAccount())) {
							PrefStore.addToBlacklist(ctx, getLoginAccount(), devSn, sipId);
							LogUtil.debug(DEBUG, "添加成功："+ret);
						} else {
							LogUtil.debug(DEBUG, "添加失败："+ret);
						}
					}else{
						LogUtil.debug(DEBUG, "添加失败："+ ret);
					}
				}catch (Exception e) {
					LogUtil.error("添加出错了："+e.toString());
				}
			}
		});
	}

	/**
	 * Entries are keyed per login account, so nothing is removed when no account is known.
	 */
	void removeFromBlacklist(Context ctx, String devSn) {
		if (!TextUtils.isEmpty(getLoginAccount())) {
			PrefStore.removeFromBlacklist(ctx, getLoginAccount(), devSn);
		}
	}

	/**
	 * 设置来电时是否提醒
	 */
	int setCallReminder(boolean remind, Context ctx) {
		// pushVideo reads this flag to decide whether to ring and show a notification; the default
		// there is false.
		PrefStore.put("dm_call_reminder", Boolean.valueOf(remind), ctx);
		return 0;
	}

	/**
	 * Returns the list stored for the current login account.
	 */
	List<String> getBlacklist(Context ctx){
		return PrefStore.getBlacklist(ctx, getLoginAccount());
	}
	/**
	 * 当前是否有呼出初始化或呼入中的电话
	 * @return
	 */
	boolean hasIncomingCall() {
		// Counts both a freshly started outgoing call and a ringing incoming call; any exception
		// while scanning is treated as no call.
		LinphoneCall dialing = null;
		try {
			if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
				for (LinphoneCall call : LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc())) {
					if (LinphoneCall.State.OutgoingInit == call.getState() || LinphoneCall.State.IncomingReceived == call.getState()){
						dialing = call;
						break;
					}
				}
			}
		}catch (Exception e){
			dialing = null;
		}
		if (dialing == null) LogUtil.error("Couldn't find incoming call");
		return dialing != null;
	}
	/**
	 * 当前是否有正在呼出的电话
	 * @return
	 */
	boolean hasOutgoingCall() {
		LinphoneCall dialing = null;
		try {
			if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
				for (LinphoneCall call : LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc())) {
					// Any of the four outgoing states counts, matching the set callListener uses
					// for dialingCall.
					if (LinphoneCall.State.OutgoingInit == call.getState() || LinphoneCall.State.OutgoingProgress == call.getState() || LinphoneCall.State.OutgoingRinging == call.getState() || LinphoneCall.State.OutgoingEarlyMedia == call.getState()){
						dialing = call;
						break;
					}
				}
			}
		}catch (Exception e){
			dialing = null;
		}

		if (dialing == null) LogUtil.error("Couldn't find outgoing call");
		return dialing != null;
	}

	// 处理设备发来的 ControlDevice 控制消息，其他消息转给监听者
	void onMessageReceived(String message, Context ctx) {
		// Control messages are colon-separated, start with "ControlDevice" and end with the fixed
		// token; everything else goes to onMessage.
		if (message.startsWith("ControlDevice") && message.endsWith("38B86E8C58EA5F1A")) {
			// Each branch below checks the exact field count and the trailing token before acting.
			String[] parts = message.split(":");
			LogUtil.debug(DEBUG, "ControlDevice");
			if (parts[0].equals("ControlDevice") && parts.length >= 3) {
				int command;
				try {
					command = Integer.parseInt(parts[1]);
				} catch (Exception e) {
					// A non-numeric command field drops the message without notifying anyone.
					return;
				}
				switch (command) {
					// Four fields, for example the "ControlDevice:1:5:<token>" sent by
					// openDoorDuringCall.
					case 1:
						if (parts.length == 4 && parts[3].equals("38B86E8C58EA5F1A")) {
							if (eventListeners != null && eventListeners.size() > 0) {
								for (EventListener l : eventListeners) {
									l.onCommand(1, "Open Door!");
								}
							}
							LogUtil.debug(DEBUG, "open door");
						}
						break;
					// Exactly three fields: command, 3 and the token.
					case 3:
						if (parts.length == 3 && parts[2].equals("38B86E8C58EA5F1A")) {
							if (eventListeners != null && eventListeners.size() > 0) {
								for (EventListener l : eventListeners) {
									l.onCommand(3, "Cancel Alarm!");
								}
							}
							LogUtil.debug(DEBUG, "Cancel Alarm");
						}
						break;
					case 4:
						if (parts.length >= 5 && parts[parts.length - 1].equals("38B86E8C58EA5F1A")) {
							// Example: "ControlDevice:4:1001:Front Gate:<token>" cuts 1001's 4
							// characters plus 17 from the front and 17 from the back, leaving
							// "Front Gate"; taking a substring rather than parts[3] keeps names
							// that contain ':'.
							String id = parts[2];
							// 去掉 "ControlDevice:4:<id>:" 前缀和 ":<code>" 后缀
							String displayName = message.substring(id.length() + 17, message.length() - 17);
							// An empty name, as in "ControlDevice:4:1001::<token>", and the
							// literal text "null" are not stored.
							if (!"".equals(displayName) && !"null".equals(displayName)) {
								PrefStore.saveDisplayName(id, displayName, ctx);
							}
							LogUtil.debug(DEBUG, "sipId=" + id + ",displayName=" + displayName);
						}
						break;
					case 5:
						if (parts.length == 4 && parts[parts.length - 1].equals("38B86E8C58EA5F1A")) {
							// Sent by the far side's hangUp; the local call is ended before
							// listeners hear "Refuse Call!".
							terminateCurrentCall();
							if (eventListeners != null && eventListeners.size() > 0) {
								for (EventListener l : eventListeners) {
									l.onCommand(5, "Refuse Call!");
								}
							}
							LogUtil.debug(DEBUG, "Refuse Call");
						}
						break;
					default:
						break;
				}
			}
		} else if (eventListeners != null && eventListeners.size() > 0) {
			// Plain chat text reaches every event listener unchanged.
			for (EventListener l : eventListeners) {
				l.onMessage(message);
			}
		}
	}

	/**
	 * Forwards a code synchronously on the calling thread, unlike dispatchStatus which posts
	 * through TaskScheduler.
	 */
	void dispatchCode(int code) {
		if (eventListeners != null && eventListeners.size() > 0) {
			for (EventListener l : eventListeners) {
				l.onCode(code);
			}
		}
	}

	/**
	 * Ignored when no login account is known; otherwise handler message 26 performs the server
	 * request on the main looper.
	 */
	public void registerPushToken(String brands, String token) {
		if (getLoginAccount() != null && !"".equals(getLoginAccount())) {
			Bundle bundle = new Bundle();
			bundle.putString("loginAccount", getLoginAccount());
			bundle.putString("brands", brands);
			bundle.putString("token", token);
			Message message = new Message();
			message.obj = bundle;
			message.what = 26;
			handler.sendMessage(message);
		}
	}

	/**
	 * Lazily falls back to the application context so callers can use it before start has run.
	 */
	public Context getContext(){
		if (context == null) {
			context = AppContextProvider.getAppContext();
		}
		return context;
	}

	private boolean isMainProcess(Context context){
		//判断sdk是否在服务进程中初始化
		String curProcess= getProcessName(context, android.os.Process.myPid());
		Log.d("DMVPhoneManager","process app name : " + curProcess);
		// The main process name equals the package name; any other or unknown name counts as a
		// secondary process.
		if(curProcess!=null&&curProcess.equalsIgnoreCase(context.getPackageName())){
			return true;
		}
		return false;
	}
	//根据进程id获取进程名
	private String getProcessName(Context cxt, int pid) {
		// Returns the name of the running process whose pid matches, or null when none matches or
		// the system service is missing.
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return null;
		}
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		PackageManager pm = cxt.getPackageManager();
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			try {
				if (procInfo.pid == pid) {
					// For a process name that is not an installed package name, getApplicationInfo
					// throws, the catch skips it, and the method ends by returning null.
					pm.getApplicationLabel(pm.getApplicationInfo(procInfo.processName, PackageManager.GET_META_DATA));
					return procInfo.processName;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Records the context and marks the SDK initialised only in the main process.
	 */
	private boolean initInMainProcess(Context context){
		if(!isMainProcess(context)){
			Log.e("DMVPhoneManager","enter the service process!");
			return false;
		}else{
			this.context=context;
			SdkStatus.setInitialized(true, getContext());
		}
		return true;
	}
	/**
	 * Background thread that waits for the SIP service, then installs listeners and registers the
	 * SIP account.
	 */
	private class LoginThread extends Thread{
		@Override
		public void run() {
			// Polls every 300 ms until the service reports ready.
			while(!LinphoneService.isReady()) {
				try {
					sleep(300L);
				} catch (InterruptedException e) {
					throw new RuntimeException("waiting thread sleep() has been interrupted"); 
				}
			}

			applyIncomingActivity();
			LinphoneCore core=LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			if(core!=null){
				// Removing before adding keeps each listener registered once even when login
				// repeats.
				core.removeListener(registrationListener);
				core.addListener(registrationListener);

				core.removeListener(callListener);
				core.addListener(callListener);
			}
			// Existing accounts and proxy configs are removed so that only the new registration
			// remains.
			clearAccounts();
			// Registration proceeds when either the account or the password is non-empty; the
			// domain is "ip:port" from ConfigManager.
			if (!"".equals(getVoipAccount()) || !"".equals(getVoipPassword())) {
				registerSipAccount(getVoipAccount(), getVoipPassword(),
						ConfigManager.getInstance().getVideoServerIp() + ":" + ConfigManager.getInstance().getVideoServerPort());
				loginThread = null;
			}
		}
	}

	//初始化视频的设置
	void initVideoSettings() {
		// Runs on each successful registration, so settings stored since the last login take
		// effect here.
		LogUtil.debug("DMVPhoneManager", "初始化视频参数");
		// The preferences instance is fetched once and then reused.
		if (preferences == null) preferences = LinphonePreferences.instance();

		preferences.setAutomaticallyAcceptVideoRequests(true);
		// Video defaults to enabled when no preference is stored.
		boolean enableVideo = PrefStore.getBoolean("dm_pref_enablevideo", true,
				context);
		LogUtil.debug("DMVPhoneManager", "初始化视频参数:enableVideo="+enableVideo);
		preferences.setInitiateVideoCall(enableVideo);
		preferences.enableVideo(enableVideo);

		preferences.setDebugEnabled(true);
		preferences.disableProvisioningLoginView();
		LinphoneCore core=LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if(core!=null){
			core.enableKeepAlive(true);
			core.enableEchoCancellation(true);
			core.enableEchoLimiter(true);
			//setting deviceId、videoRotation、videoCodec 
			String deviceId = PrefStore.getString("dm_set_cameraid",getContext());
			// An empty stored id leaves the core's current camera unchanged.
			if(!"".equals(deviceId)){
				core.setVideoDevice(Integer.valueOf(deviceId));
			}
			String rotation = PrefStore.getString("dm_set_videoRotation",getContext());
			if(!"".equals(rotation)){
				int rotationInt = Integer.valueOf(rotation);
				// Only rotations from 0 to 359 are applied; for example 90 is set and 360 is
				// ignored.
				if(rotationInt < 360 && rotationInt >=0){
					core.setDeviceRotation(rotationInt);
				}
			}
			String videoCodec = PrefStore.getString("dm_videocodec", getContext());
			applyVideoCodec(core,videoCodec);
		}
	}

	//设置视频编码，空字符串表示全部启用
	private void applyVideoCodec(LinphoneCore core,String videoCodec) {

		// Example: "H264" enables the H264 payload and disables every other video codec, while ""
		// enables all of them.
		try {
			for (PayloadType pt : core.getVideoCodecs()) {

				if ("".equals(videoCodec)) {
					LogUtil.debug("DMVPhoneManager","enable codec " + pt.getMime());
					core.enablePayloadType(pt, true);
				} else if (pt.getMime().equals(videoCodec)) {
					LogUtil.debug("DMVPhoneManager","enable codec " + pt.getMime());
					core.enablePayloadType(pt, true);
				} else {
					LogUtil.debug("DMVPhoneManager","disable codec " + pt.getMime());
					core.enablePayloadType(pt, false);
				}
			}	
		} catch (LinphoneCoreException ex) {
			LogUtil.error("DMVPhoneManager","Set CodecMime Error");
		}
	}

	//发送SIP协议的控制消息
	private void sendControlMessage(String message, String name) {
		// Sends a SIP text message to a device; nothing is sent without a SIP core, with a
		// reachable network, or when the message is empty.
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		boolean network_ok = false;
		if (lc != null && lc.isNetworkReachable()) {
			network_ok = true;
		}
		//如果账号里带有sip了，则直接使用
		String ip = ConfigManager.getInstance().getVideoServerIp();
		String port = ConfigManager.getInstance().getVideoServerPort();
		if (lc != null) {
			// A name already containing "sip" is treated as a full SIP address and only ":port" is
			// appended; otherwise "sip:name@ip:port" is built.
			if (name.contains("sip")) {
				chatRoom = lc.getOrCreateChatRoom(name+":" + port);
			} else {
				chatRoom = lc.getOrCreateChatRoom("sip:" + name + "@" + ip + ":" + port);
			}
		}
		// The listener is attached after sendChatMessage returns.
		if (chatRoom != null && message != null && message.length() > 0 && network_ok) {
			LinphoneChatMessage chatMessage = chatRoom.createLinphoneChatMessage(message);
			chatRoom.sendChatMessage(chatMessage);
			chatMessage.setListener(LinphoneManager.getInstance());
		}
	}

	/**
	 * Posts the result through TaskScheduler so every listener and the pending callback run from
	 * the scheduler.
	 */
	private void notifyResult(final int code, final SdkException exception) {
		TaskScheduler.post(new Task() {
			@Override
			public void call() {
				if (resultListeners != null && resultListeners.size() > 0) {
					Iterator<ExceptionListener> iter = resultListeners.iterator();
					while (iter.hasNext()) {
						ExceptionListener l = iter.next();

						l.onException(code, exception);
					}
				}
				// Only final login outcomes (0, 9, 1, 4, 3, 2, 822) resolve the pending callback;
				// progress codes leave it waiting.
				if(pendingCallback!=null && (code == 0
						|| code == 9 || code == 1
						|| code == 4 || code == 3 || code == 2
						|| code == 822)){
					// Success is delivered at once; failures go through handler message 29 one
					// second later, which skips delivery if pendingCallback was cleared by then.
					if (code == 0) {

						pendingCallback.onException(code, exception);
						pendingCallback = null;
					}else{
						Message message = handler.obtainMessage(29);
						message.obj=exception;
						handler.sendMessageDelayed(message, 1000L);
					}
				}
			}
		});
	}

	/**
	 * Maps each Linphone call state to the matching CallState; a null listener is skipped.
	 */
	private void notifyCallState(LoginResultListener l, LinphoneCall.State code, String msg) {
		if (l != null) {
			if (code == LinphoneCall.State.IncomingReceived) {
				l.onCallState(CallState.INCOMING_RECEIVED, msg);
			} else if (code == LinphoneCall.State.OutgoingInit) {
				l.onCallState(CallState.OUTGOING_INIT, msg);
			} else if (code == LinphoneCall.State.OutgoingProgress) {
				l.onCallState(CallState.OUTGOING_PROGRESS, msg);
			} else if (code == LinphoneCall.State.OutgoingRinging) {
				l.onCallState(CallState.OUTGOING_RINGING, msg);
			} else if (code == LinphoneCall.State.OutgoingEarlyMedia) {
				l.onCallState(CallState.OUTGOING_EARLY_MEDIA, msg);
			} else if (code == LinphoneCall.State.Connected) {
				l.onCallState(CallState.CONNECTED, msg);
			} else if (code == LinphoneCall.State.StreamsRunning) {
				l.onCallState(CallState.STREAMS_RUNNING, msg);
			} else if (code == LinphoneCall.State.Pausing) {
				l.onCallState(CallState.PAUSING, msg);
			} else if (code == LinphoneCall.State.Paused) {
				l.onCallState(CallState.PAUSED, msg);
			} else if (code == LinphoneCall.State.Resuming) {
				l.onCallState(CallState.RESUMING, msg);
			} else if (code == LinphoneCall.State.Refered) {
				l.onCallState(CallState.REFERED, msg);
			} else if (code == LinphoneCall.State.Error) {
				l.onCallState(CallState.ERROR, msg);
			} else if (code == LinphoneCall.State.CallEnd) {
				l.onCallState(CallState.CALL_END, msg);
			} else if (code == LinphoneCall.State.CallReleased) {
				l.onCallState(CallState.CALL_RELEASED, msg);
			} else {
				// Any state without its own mapping is reported as CALL_END.
				l.onCallState(CallState.CALL_END, msg);
			}
		}
	}

	// the states the screens wait for: outgoing, failed, hung up, idle
	private void notifyScreenState(LoginResultListener l, LinphoneCall.State code, String msg) {
		// Adds coarser screen states on top of notifyCallState; OutgoingProgress produces two
		// callbacks, and the other states listed produce one each.
		if (code == LinphoneCall.State.OutgoingProgress) {
			l.onCallState(CallState.OUTGOING_CALL, msg);
			l.onCallState(CallState.OUTGOING, msg);
		} else if (code == LinphoneCall.State.Error) {
			l.onCallState(CallState.CALL_FAILED, msg);
		} else if (code == LinphoneCall.State.CallEnd) {
			l.onCallState(CallState.HANG_UP, msg);
		} else if (code == LinphoneCall.State.CallReleased) {
			l.onCallState(CallState.IDLE, msg);
		}
	}

	/**
	 * Each listener gets the detailed state first and then any screen state, in list order.
	 */
	void dispatchCallState(final LinphoneCall.State code, final String msg) {
		TaskScheduler.post(new Task() {
			@Override
			public void call() {
				if (callStateListeners != null && callStateListeners.size() > 0) {
					Iterator<LoginResultListener> iter = callStateListeners.iterator();
					while (iter.hasNext()) {
						LoginResultListener l = iter.next();
						notifyCallState(l, code, msg);
						notifyScreenState(l, code, msg);
					}
				}
			}
		});
	}

	/**
	 * Delivered asynchronously through TaskScheduler to every status listener.
	 */
	void dispatchStatus(final int code) {
		TaskScheduler.post(new Task() {
			@Override
			public void call() {
				if (statusListeners != null && statusListeners.size() > 0) {
					Iterator<ErrorCodeListener> iter = statusListeners.iterator();
					while (iter.hasNext()) {
						ErrorCodeListener l = iter.next();
						l.onErrorCode(code);
					}
				}
			}
		});
	}

	/**
	 * Starts the SIP service only when it is not yet ready, so repeated calls do not start it
	 * again.
	 */
	void startLinphoneService(Context ctx){
		if (!LinphoneService.isReady()) {
			ctx.startService(new Intent(ctx,LinphoneService.class));
		}
	}

	/**
	 * Order matters: ConfigManager must hold the server address before any login or call builds a
	 * SIP URI.
	 */
	private void startServices(Context ctx){
		ConfigManager.getInstance().init(ctx);
		getContext();
		PushManager.initPush(ctx);
		startLinphoneService(ctx);
		registerNetworkCallback();
		registerActivityCallbacks();
		//初始化通知管理工具类
		NotificationHelper.getInstance().init(ctx);
	}
	/**
	 * Register NetWork callback
	 */
	private void registerNetworkCallback(){
		// Network callbacks need API 21; older devices rely only on the activity callbacks for
		// re-login.
		if (Build.VERSION.SDK_INT >= 21) {
			try {
				ConnectivityManager cmgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cmgr != null) {
					// Each time any network becomes available while logged in, the SIP session is
					// torn down and logged in again with no callback.
					cmgr.requestNetwork(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
						@Override
						public void onAvailable(Network network) {
							super.onAvailable(network);
							LogUtil.error("NetworkCallback","NetworkCallback startService...");
							if (SdkStatus.isLoggedIn(getContext())){
								exit();
								startLogin(getContext(), null);
							}
						}
					});
				}

			}catch (NoClassDefFoundError ex) {
				LogUtil.error("DMVPhoneManager","registNetWordCallBack NoClassDefFoundError");
			}catch (SecurityException e) {
				LogUtil.error("DMVPhoneManager","not granted the permissions: android.permission.CHANGE_NETWORK_STATE");
			}
		}
	}

	/**
	 * Activity callback
	 */
	private void registerActivityCallbacks() {
		// This cast requires the stored context to be the Application, as start's documentation
		// demands.
		Application app=(Application)getContext();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				LogUtil.info("DMVPhoneManager", "ApplicationLife onActivityCreated count=" + activityCount);
				// The first activity created, with none alive, triggers a foreground re-login
				// attempt.
				if (activityCount == 0) {
					onAppForeground();
				}
				activityCount++;
			}

			@Override
			public void onActivityStarted(Activity activity) {
				LogUtil.info("DMVPhoneManager", "ApplicationLife onActivityStarted count2=" + startedCount);

				// A first started activity also triggers onAppForeground; the 10-second throttle
				// there keeps two triggers close together from both re-logging.
				if (startedCount == 0) {
					onAppForeground();
				}
				startedCount++;
			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {
				LogUtil.info("DMVPhoneManager", "ApplicationLife onActivityStopped count2=" + startedCount);
				// The counters only decrement here; a later start from zero calls onAppForeground
				// again.
				startedCount--;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity,
													Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				LogUtil.info("DMVPhoneManager", "ApplicationLife onActivityDestroyed count=" + activityCount);
				activityCount--;
			}
		});
	}
	/**
	 * Re-login is skipped while a call rings or when not logged in, so returning to the app does
	 * not drop an incoming call.
	 */
	public void onAppForeground() {
		if (!incomingRinging
				&& SdkStatus.isLoggedIn(getContext())) {

			// at most every 10s re-login
			if (System.currentTimeMillis() - lastWakeTime > 10000L) {
				// Example: a wake at 12000 ms after one at 5000 ms is ignored, since only 7000 ms
				// have passed; the next after 15000 ms re-logs.
				lastWakeTime = System.currentTimeMillis();
				exit();
				startLogin(getContext(), null);
			}
		}
	}

	/**
	 * Re-login using the VoIP credentials already stored, without contacting the login server.
	 */
	private int startLogin(Context ctx, ExceptionListener l) {
		if (!SdkStatus.isInitialized(getContext())) {
			LogUtil.error("DMVPhoneManager", "Please init sdk first!");
			return 805;
		}
		// A null listener, as passed by the foreground and network paths, means no caller is told
		// the result.
		this.pendingCallback = l;
		// Called for their side effect: each loads its value from PrefStore when the field is null
		// or empty.
		getVoipAccount();
		getVoipPassword();
		startBackgroundTasks();
		return 0;
	}

	/**
	 * Exchanges the login account and password for VoIP credentials; all outcomes are reported
	 * through notifyResult.
	 */
	private void fetchVoipAccount(){
		//根据网络获取账号
		HttpApi.login(loginAccount, password, accountType, new IHttpListener(){
			@Override
			public void onSuccess(Object resp) {
				handleLoginResponse((VoipAccountResponse) resp);
			}

			@Override
			public void onFail(int retCode, String errorMsg) {
				// Any HTTP failure is reported as code 4, whatever retCode the server gave.
				SdkException exception=new SdkException(4, "Network connection error");
				notifyResult(4, exception);
			}
			void handleLoginResponse(VoipAccountResponse loginResponse){
				LogUtil.debug(DEBUG, loginResponse.toString());
				try{
					// A missing account or password gives code 2 with the server's message, while
					// present but empty values give 822.
					if(loginResponse.voipAccount==null||loginResponse.voipPwd==null){
						SdkException exception = new SdkException(2, loginResponse.message);
						notifyResult(2, exception);
					}
					else if(loginResponse.voipAccount.length()==0 || loginResponse.voipPwd.length()==0){
						SdkException exception = new SdkException(822, "Without video account");
						notifyResult(822, exception);
					}
					else{
						// The fields and the PrefStore keys read by getVoipAccount,
						// getVoipPassword and getLoginAccount are written together, so later
						// re-logins can reuse them.
						voipAccount = loginResponse.voipAccount;
						voipPassword = loginResponse.voipPwd;
						PrefStore.put("voip_account", voipAccount, getContext());
						PrefStore.put("voip_pwd", voipPassword, getContext());
						PrefStore.put("dm_loginaccount", loginAccount, getContext());
						// SIP registration starts only after credentials are saved; the whitelist
						// fetch is queued right after through message 0.
						startBackgroundTasks();
						handler.sendEmptyMessage(0);
					}

				}catch(Exception e){
					// Any exception while handling the response is reported as code 3.
					SdkException exception = new SdkException(e);
					notifyResult(3, exception);
				}
			}
		});
	}

	private void startBackgroundTasks() {
		// Read by exit's delayed service stop to detect a login started after exit.
		loginCount++;
		//注册推送
		if ((getLoginAccount() != null) && !"".equals(getLoginAccount())){
			LogUtil.error("DMVPhoneManager", "registerPush");
			// Push registration and the alias, set 2 seconds later by message 28, happen only when
			// a login account is known.
			com.thinmoo.toppush.core.PushClient.register(getContext());
			handler.sendEmptyMessageDelayed(28,2000L);
		}
		startLinphoneService(getContext());
		// A new thread is started on every call, whether or not a previous one is still waiting.
		loginThread = new LoginThread();
		loginThread.start();
	}

	/**
	 * Registration failures are printed; the registration listener reports the result once the
	 * core processes the account.
	 */
	private void registerSipAccount(String name, String pass,
									String domain) {

		try {

			buildSipAccount(name, pass, domain);
		} catch (LinphoneCoreException e) {

			e.printStackTrace();
		}
	}
	private void buildSipAccount(String userName, String pass,
								 String domain) throws LinphoneCoreException {

		LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(LinphoneManager.getLc());
		builder.setUsername(userName);
		builder.setUserId(userName);
		builder.setPassword(pass);
		builder.setDomain(domain);
		// Registration expiry comes from the configured keepalive period.
		builder.setExpires(ConfigManager.getInstance().getKeepalivePeriod());


		if (getLoginAccount() != null) {
			builder.setDisplayName(getLoginAccount());
		}

		// The account is registered over TCP.
		builder.setTransport(LinphoneAddress.TransportType.LinphoneTransportTcp).saveNewAccount();
	}


	/**
	 * Returns the caption set by start, or the built-in default when start has not set one.
	 */
	public String getAppName() {	
		return appName;
	}

	/**
	 * Prefers the in-memory value and reads PrefStore only when it is null or empty.
	 */
	public String getVoipAccount() {
		if(voipAccount==null || "".equals(voipAccount))
			voipAccount=PrefStore.getString("voip_account", getContext());
		return voipAccount;
	}
	public String getVoipPassword() {
		if(voipPassword==null || "".equals(voipPassword))
			voipPassword=PrefStore.getString("voip_pwd", getContext());
		return voipPassword;
	}

	/**
	 * Ends the current call if there is one, else the conference, else every call; no-op without a
	 * SIP core.
	 */
	void terminateCurrentCall() {
		if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
			LinphoneCore lc = LinphoneManager.getLc();
			LinphoneCall currentCall = lc.getCurrentCall();
			if (currentCall != null ) {
				lc.terminateCall(currentCall);
			} else if (lc.isInConference()) {
				lc.terminateConference();
			} else {
				lc.terminateAllCalls();
			}
		}
	}

	/**
	 * The SIP service launches this activity when a call comes in.
	 */
	private void applyIncomingActivity() {

		if (incomingActivity != null) {
			LinphoneService.instance().setActivityToLaunchOnIncomingReceived(incomingActivity);
		}
	}

	/**
	 * No-op when the SIP core is gone; passing null detaches the preview.
	 */
	void setPreviewWindow(SurfaceView preview) {
		LinphoneCore lCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lCore != null) {
			lCore.setPreviewWindow(preview);
		}
	}
	void setVideoWindow(AndroidVideoWindowImpl videoWindow) {
		LinphoneCore lCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lCore != null) {
			lCore.setVideoWindow(videoWindow);
		}
	}


	/**
	 * Falls back to the account persisted by the last successful login.
	 */
	public String getLoginAccount(){
		if(loginAccount==null||"".equals(loginAccount)){
			loginAccount=PrefStore.getString("dm_loginaccount", getContext());
		}
		return loginAccount;
	}
	/**
	 * 通话中发送开门消息
	 * @return int
	 */
	int openDoorDuringCall() {

		// Returns the status code, 820 without a core, 807 when there is no call, 999 when a
		// string resource is missing, else 0.
		int code= SdkStatus.checkStatus(getContext());
		if(code!=0){return code;}
		try {
			if(LinphoneManager.getLcIfManagerNotDestroyedOrNull()!=null) {
				// Uses the first call in the core's list; with no calls the array access throws
				// and the method returns 807.
				sendControlMessage("ControlDevice:1:5:38B86E8C58EA5F1A", LinphoneManager.getLc().getCalls()[0].getRemoteAddress().getUserName());
				LogUtil.error(DEBUG, getContext().getResources().getString(R.string.dm_open_succeed));
				// Also asks the server to open the door, using the serial mapped to the remote
				// user by the whitelist.
				openDoor(getRemoteDeviceSn());

			}else{
				LogUtil.error(DEBUG, getContext().getResources().getString(R.string.dm_open_fail)+ "ret:"+820);
				code= 820;
			}
		} catch (Resources.NotFoundException e) {
			LogUtil.error(DEBUG, "Resource ERROR!");
			code= 999;
		} catch (ArrayIndexOutOfBoundsException aie){
			LogUtil.error(DEBUG, "Don't open the door when it's not on the phone!");
			code=807;
		}
		return code;
	}
	/**
	 * The HTTP result is only logged; the caller already received its code.
	 */
	private void openDoor(String key) {
		HttpApi.openDoor(key, 5, new IHttpListener(){
			@Override
			public void onSuccess(Object resp) {
				handleOpenResponse((BaseResponse) resp);
			}
			@Override
			public void onFail(int retCode, String errorMsg) {

				LogUtil.error(DEBUG, getContext().getResources().getString(R.string.dm_open_fail)+errorMsg);
			}
			void handleOpenResponse(BaseResponse response){
				if (response.returnCode == 0) {
					LogUtil.error(DEBUG, getContext().getResources().getString(R.string.dm_open_succeed)+":"+response.message);
				}else{
					LogUtil.error(DEBUG, getContext().getResources().getString(R.string.dm_open_fail)+":"+response.message);
				}
			}
		});
	}
	/**
	 * Zooms the current call's video; without a current call only a debug line is logged.
	 */
	void zoomVideo(float zoomFactor, float cx, float cy){
		if(LinphoneManager.getLc().getCurrentCall() != null){
			LinphoneManager.getLc().getCurrentCall().zoomVideo(zoomFactor, cx, cy);
		}else{
			LogUtil.debug("ZoomVideo erro ,Not on the phone");
		}
	}

	//获取当前通话的对方用户名
	String getRemoteUserName() {
		// Returns the empty string when there is no SIP core or no current call.
		String userName = "";

		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc == null) {
			return userName;
		}

		LinphoneCall call = lc.getCurrentCall();
		if (call == null) {
			return userName;
		}

		LinphoneAddress address = call.getRemoteAddress();

		userName = address.getUserName();
		return userName;
	}

	// 获取当前通话对应的设备信息。
	VideoDevice getCallRecord() {
		// Finds the pushed device data for the current caller by serial, dropping entries older
		// than 19.5 seconds while scanning.
		long now = System.currentTimeMillis();
		String key = getRemoteDeviceSn();
		VideoDevice vd = null;
		if (pendingCalls.size() > 0) {
			Iterator<Map.Entry<Long, VideoDevice>> iterator = pendingCalls
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Long, VideoDevice> entry = iterator.next();
				Long timeStamp = entry.getKey();
				VideoDevice device = entry.getValue();
				if (now - timeStamp > 19500L) {
					iterator.remove();
					continue;
				}
				// The map is ordered by timestamp, so when several entries match, the newest one
				// wins.
				if (device.devSn != null && device.devSn.equals(key)) {
					vd = device;
				}
			}
		}
		
		// With no fresh match, a record is built from the stored serial and display name of the
		// remote user.
		if (vd == null) {
			vd = new VideoDevice();
			vd.devSn = key;
			vd.devName = getRemoteDisplayName(getContext());
		}

		return vd;
	}
	//获取对方账号保存的显示名
	String getRemoteDisplayName(Context ctx){
		// Looks up the name stored by the whitelist or by command 4 messages for the remote user
		// name.
		return PrefStore.getDisplayName(getRemoteUserName(), ctx);
	}
	//获取对方账号保存的设备序列号
	String getRemoteDeviceSn(){
		return PrefStore.getDeviceSn(getRemoteUserName(), getContext());
	}

	/**
	 * Returns 805 before init, 820 without a SIP core, else 0.
	 */
	int hangUp() {
		if(!SdkStatus.isInitialized(getContext())){
			LogUtil.error(DEBUG, "Please init sdk first!");
			return 805;
		}

		LinphoneCore core=LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if(core!=null){
			LinphoneCall call=core.getCurrentCall();
			// A call still ringing when hung up is reported as rung rather than answered.
			if (call!=null && call.getState()==LinphoneCall.State.IncomingReceived)
				CurrentCall.reportRinging();
			if(call!=null) {
				try {
					String key = call.getRemoteAddress().getUserName();
					// Tells the device the call was refused; the other side handles it as command
					// 5. A failure to send does not stop the hang-up.
					sendControlMessage("ControlDevice:5:" + key + ":38B86E8C58EA5F1A", key);
				} catch (Exception e) {
					LogUtil.error(DEBUG, "send refuse msg accurs an unexpected exception: "+e.getMessage());
				}
			}
			terminateCurrentCall();
		}else{
			return 820;
		}

		return 0;
	}

	// 接听当前呼入的电话
	void acceptCall() {
		// Picks the first incoming ringing call and stores it as dialingCall before accepting it.
		if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
			for (LinphoneCall call : LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc())) {
				if (LinphoneCall.State.IncomingReceived == call.getState()) {
					dialingCall = call;
					break;
				}
			}
		}
		if (dialingCall != null) {
			LinphoneCallParams params = LinphoneManager.getLc().createCallParams(dialingCall);
			// Accepts with the call's own parameters; a failure shows a toast.
			if (!LinphoneManager.getInstance().acceptCallWithParams(dialingCall, params)) {
				ToastUtils.showToast(getContext(), getContext().getString(R.string.dm_callin_wrong));
			}
			// The answer is reported whenever a call was chosen.
			CurrentCall.reportAnswered();
		}
	}
	/**
	 * 删除所有账号和代理配置
	 */
	protected void clearAccounts() {
		// Removes every stored account and every proxy config from the core, then refreshes
		// registrations.
		LinphonePreferences mPrefs = LinphonePreferences.instance();

		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		try {
			int n = mPrefs.getAccountCount();
			// Deleting index 0 repeatedly and re-reading the count empties the list however many
			// accounts exist; zero accounts ends the loop at once.
			do {
				if (0 < n) {
					mPrefs.deleteAccount(0);
					n = mPrefs.getAccountCount();
				}
			} while (0 != n);
			if (lc != null) {
				for (LinphoneProxyConfig c : lc.getProxyConfigList()) {
					LinphoneManager.getLc().removeProxyConfig(c);
				}
			}

			LinphoneCore clc = mPrefs.getLc();
			clc.refreshRegisters();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 停止服务
	 */
	int exit(){ 
		// Returns 809 without a context, 601 without a SIP core, and 0 otherwise, including when
		// not logged in and nothing is done.
		int code= 0;
		if(getContext()==null){
			code=809;
		}else if(LinphoneManager.getLcIfManagerNotDestroyedOrNull()==null){
			code= 601;
		}else if(SdkStatus.isLoggedIn(getContext())){
			// Accounts are cleared and the flag dropped before the service stops, so the core ends
			// its registration first.
			clearAccounts();
			SdkStatus.setLoggedIn(false, getContext());
			try {
				if (getContext() != null) {
					// Snapshot of the login counter taken before the delayed stop thread starts.
					final int loginsAtExit = loginCount;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500L);
								if (loginCount != loginsAtExit) return; // logged in again since: keep the SIP service
								getContext().stopService(new Intent(Intent.ACTION_MAIN).setClass(
										getContext(),
										LinphoneService.class));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();

					// Push is stopped right away, while the service stop waits 500 ms.
					PushManager.stopPush(getContext());
				}
			} catch (IllegalArgumentException iae) {
				LogUtil.error("DMVPhoneManager","exit erro");
			}
		}

		return code;
	}

	/**
	 * Assumes the render view is a GLSurfaceView; the GL surface resumes before the window is
	 * reattached to the core.
	 */
	void resumeVideo() {
		if (renderView != null) {
			((GLSurfaceView) renderView).onResume();
		}

		// Set the video window
		if (videoWindow != null) {
			synchronized (surfaceLock) {
				setVideoWindow(videoWindow);
			}
		}

	}

	/**
	 * The window is detached from the core before the GL surface pauses, the reverse of
	 * resumeVideo.
	 */
	void pauseVideo() {
		if (videoWindow != null) {
			synchronized (surfaceLock) {
				setVideoWindow(null);
			}
		}
		if(renderView != null){
            ((GLSurfaceView) renderView).onPause();
        }
	}

	/**
	 * Frees the native window and drops view references; setupVideoWindow must run again before
	 * video can show.
	 */
	void releaseVideo()
    {
        if (videoWindow != null)
        {
            videoWindow.release();
            videoWindow = null;
        }
        if (renderView != null)
        {
            renderView.setOnTouchListener(null);
            renderView = null;
        }
        previewView = null;

    }
	/**
	 * Reads the speaker state straight from the core.
	 */
	boolean isSpeakerEnabled() {
		return LinphoneManager.getLc().isSpeakerEnabled();
	}

	/**
	 * 收到设备推送的视频信息，通知监听者并按设置提醒
	 */
	void pushVideo(VideoDevice vd){
		// Listeners hear about the device before it is stored or any ringing starts.
		if (eventListeners != null && eventListeners.size() > 0) {
			for (EventListener l : eventListeners) {
				l.onDeviceReady(vd);
			}
		}

		// The timestamp is both the map key and the connTime handed to the preview screen, so
		// getCallInfo can find the entry.
		Long conntime = System.currentTimeMillis();
		// Two pushes in the same millisecond share a key, and the later one replaces the earlier.
		pendingCalls.put(conntime, vd);

		// 设置有效时间
		handler.sendEmptyMessageDelayed(27, 20000L);

		// Ringing, the notification and the preview screen happen only when the call reminder is
		// switched on.
		if (PrefStore.getBoolean("dm_call_reminder",false,getContext())) {
			LinphoneManager.getInstance().startRinging();
			NotificationHelper.showNotification(getContext(),
					vd.devName,
					vd.devName + " " + getContext().getResources().getString(R.string.dm_request_to_open_the_door),
					1);

			// A running SIP service shows the preview itself; otherwise the preview activity is
			// opened in a new task.
			if (LinphoneService.isReady()) {
				LinphoneService.instance().onPreviewReceived(conntime);
			}else if (getContext() != null) {
				getContext().startActivity(new Intent(getContext(), DMPreviewActivity.class).putExtra("connTime",conntime)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	}

}
