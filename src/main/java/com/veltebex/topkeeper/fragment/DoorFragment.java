/*
 * Runs the main door screen: it loads the current user's authorized access devices, plays a sound
 * when a scan starts, and opens a door through the vendor SDK. The round open button goes through
 * AccessController.openDoor, guarded by the instance flag opening. The public startScan path is
 * guarded by the static flag scanning. That path opens the only stored device directly, or else
 * scans and picks the strongest known device. Both devices and scanning are static, so they are
 * shared by every instance of this fragment. They are set in onCreateView, in startScan and in the
 * SDK callbacks.
 */
package com.veltebex.topkeeper.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.Act_AccessDevList;
import com.veltebex.topkeeper.activity.Act_BlackList;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.util.AccessController;
import com.veltebex.topkeeper.util.BluetoothUtil;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.OpenMode;
import com.veltebex.topkeeper.util.PermissionUtils;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.vphone.api.Listeners;
import com.veltebex.vphone.exception.SdkException;
import com.intelligoo.sdk.DeviceSdkClient;
import com.intelligoo.sdk.ScanCallback;
import com.intelligoo.sdk.SdkListeners;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 主界面fragment
 * 
 */
public class DoorFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * 是否正在开门
	 */
	private static boolean scanning = false;

	/**
	 * Replaced each time a view is created. It stays null until then, and startScan treats null
	 * like an empty list.
	 */
	private static ArrayList<AccessDevBean> devices = null;

	private String username;

	/**
	 * Copies every access field of the stored bean into a new SDK client object, which openDoor
	 * passes to DeviceSdkClient.open.
	 */
	public static DeviceSdkClient toDeviceParams(AccessDevBean mBean) {
		DeviceSdkClient param = new DeviceSdkClient();
		param.devSn = mBean.getDevSn();
		param.devMac = mBean.getDevMac();
		param.devType = mBean.getDevType();
		param.eKey = mBean.getEKey();

		param.endDate = mBean.getEndDate();
		param.openType = mBean.getOpenType();
		param.privilege = mBean.getPrivilege();
		param.startDate = mBean.getStartDate();
		param.useCount = mBean.getUseCount();
		param.verified = mBean.getVerified();
		return param;
	}

	private ImageView advertiseImage;
	private ImageButton openButton;
	private Button leftButton, rightButton;

	private Animation openAnim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewLayout = inflater.inflate(R.layout.fragment_door, container, false);
		advertiseImage = (ImageView) viewLayout.findViewById(R.id.dm_iv_advertise);
		openButton = (ImageButton) viewLayout.findViewById(R.id.dm_bt_open);
		// Loaded once per view and replayed on every press of the open button.
		openAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.onceopenanim);
		leftButton = (Button) viewLayout.findViewById(R.id.dm_open_left_button);
		rightButton = (Button) viewLayout.findViewById(R.id.dm_open_right_button);
		openButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		updateAdvertise();

		AccessDeviceDao dao = new AccessDeviceDao(getActivity().getApplication());
		username = PrefUtil.getStringPref("username");
		// The user name read here is kept in a field, so findDevice later looks up devices for
		// that same user.
		devices = dao.findDevicesByUser(username);

		// 声音初始化; the pool of an earlier view of this tab is released first
		if (soundPool != null) {
			soundPool.release();
		}
		// SoundPool allows up to 5 simultaneous streams on the system stream. load only starts
		// loading the sample in the background, so a play call that comes before loading finishes
		// may stay silent.
		soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
		soundId = soundPool.load(getActivity(), R.raw.open_door_sound, 1);

		requestPermissions();
		return viewLayout;
	}

	public void requestPermissions() {
		// 请求相关权限
		String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA };
		// A request with code 999 is made only when the returned array is non-empty;
		// onRequestPermissionsResult matches that same code.
		String[] missing = PermissionUtils.filterGrantedPermissions(getActivity(), permissions);
		if (missing.length > 0) {
			requestPermissions(missing, 999);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// For code 999, a non-empty result returns at once. An empty grantResults array, which
		// Android delivers when the request was interrupted, breaks out to the super call, as any
		// other request code does.
		switch (requestCode) {
			case 999:
				LogUtil.verbose("grantResults=" + Arrays.toString(grantResults));
				if (grantResults.length <= 0) {
					if (!PermissionUtils.isPermissionDenied(getActivity(),
							Manifest.permission.ACCESS_COARSE_LOCATION)) {
					}
					if (!PermissionUtils.isPermissionDenied(getActivity(),
							Manifest.permission.ACCESS_FINE_LOCATION)) {
					}
					if (!PermissionUtils.isPermissionDenied(getActivity(),
							Manifest.permission.RECORD_AUDIO)) {
					}
					if (!PermissionUtils.isPermissionDenied(getActivity(),
							Manifest.permission.CAMERA)) {
					}
					break;
				}
				return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds a new DAO on each call. The scan loop calls this once per candidate serial and once
	 * more for the winner, so each call is a separate database lookup.
	 */
	public AccessDevBean findDevice(String sn) {
		if (sn == null) {
			return null;
		}
		AccessDeviceDao dao = new AccessDeviceDao(getActivity().getApplication());
		return dao.findDevice(username, sn);
	}




	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.dm_bt_open:
			// The flag blocks a second request while one is running. It is cleared only when the
			// exception listener fires, and the animation below still plays when the press is
			// refused.
			if(opening == false){
				opening = true;
				int result = AccessController.openDoor(-120, 1000, OpenMode.NORMAL, new Listeners.ExceptionListener() {
					
					@Override
					public void onException(int requestId, SdkException error) {
						DoorFragment.this.opening = false;
					}
				});
				// -112：操作过于频繁
				if(result == AccessController.RESULT_TOO_FREQUENT){
					ToastUtils.showToast(getContext(),R.string.scan_frequently);
				}
			}else{
				ToastUtils.showToast(getContext(),R.string.operationing);
			}
			// 播放动画
			openButton.startAnimation(openAnim);
			break;
		case R.id.dm_open_left_button:
			startActivity(new Intent(getActivity(), Act_BlackList.class));
			break;
		case R.id.dm_open_right_button:
		    Intent intent = new Intent(getActivity(), Act_AccessDevList.class);
		    // With CLEAR_TOP, if the device list activity is already in the task, the activities
		    // above it are closed rather than a second copy being stacked.
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

	boolean opening = false;

	/**
	 *  声音播放控制器
	 */
	private SoundPool soundPool;

	/**
	 * 播放的声音ID
	 */
	private int soundId;

	/**
	 * 开门
	 * 
	 * @param accessDevBean
	 */
	private void openDoor(AccessDevBean accessDevBean) {

		// Every path through this method either clears scanning or leaves it to the SDK callback,
		// which clears it when the result arrives.
		if (accessDevBean == null) {
			ToastUtils.showToast(getActivity(), R.string.no_device_scaned);
			scanning = false;
		} else {
			SdkListeners.OpenCallback callback  = new SdkListeners.OpenCallback() {

				@Override
				public void onResult(final int ret, Bundle bundle) {
					// The SDK may call back off the main thread. The flag reset and toast are
					// posted to the UI thread; a screen left meanwhile only clears the flag.
					if (getActivity() == null) {
						scanning = false;
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							scanning = false;
							if (ret == 0){
								ToastUtils.showToast(getActivity(), R.string.open_succeed);
							} else{
								ToastUtils.showToast(getActivity(), R.string.open_fail);
							}
						}});
				}};
			DeviceSdkClient device = toDeviceParams(accessDevBean);
			// A return of 0 only means the open has started, and the outcome comes later through
			// callback. Any other value fails at once, so the flag is cleared here and the
			// callback is not relied on.
			int ret = DeviceSdkClient.open(getActivity(), 0, device, null, callback);
			if(ret == 0){
				LogUtil.verbose("开门操作中...");
			}else {
				scanning = false;
				ToastUtils.showToast(getActivity(), R.string.open_fail);
			}
		}
	}

	/**
	 * 开启蓝牙
	 */
	private void requestBluetoothEnable() {
		// setAction replaces the enable action, so the system is asked to make the adapter
		// discoverable for 250 seconds. Android also turns Bluetooth on for that request. The call
		// does not wait for the user's answer.
		Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		i.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		i.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 250);
		startActivityForResult(i, 1313);
	}

	/**
	 * 扫描
	 */
	public void startScan() {
		if (BluetoothUtil.isSupported() && !BluetoothUtil.isEnabled()) {
			requestBluetoothEnable();
		}
		requestPermissions();
		// No stored devices gives a toast and no scan. If a scan or open is already running, the
		// user gets a busy toast. With exactly one non-null device the door is opened without
		// scanning; a single null entry falls through to a scan.
		if (devices != null && devices.size() != 0) {
			if (scanning == false) {
				// 门禁操作
				if (devices.size() == 1) {
					AccessDevBean accessDevBean = devices.get(0);
					if (accessDevBean != null) {
						openDoor(accessDevBean);
						return;
					}
				}
			} else {
				ToastUtils.showToast(getActivity(), R.string.operationing);
				return;
			}
		} else {
			ToastUtils.showToast(getActivity(), R.string.without_authorize_device);
			return;
		}

		// onDevice only logs; the door is chosen in onDeviceList from the whole list.
		ScanCallback callback = new ScanCallback() {

			@Override
			public void onDevice(final String devSn, int rssi) {
				LogUtil.verbose("111111111111111111111111" + devSn + rssi);
			}

			@Override
			public void onDeviceList(final ArrayList<String> devSns, final ArrayList<Integer> rssis) {
				// A screen left during the scan only clears the flag.
				if (getActivity() == null) {
					scanning = false;
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Null or empty lists mean nothing was found. The flag is cleared so that
						// a later startScan is not refused.
						if (rssis == null || devSns == null || rssis.size() == 0 || devSns.size() == 0) {
							ToastUtils.showToast(getActivity(), R.string.no_device_scaned);
							scanning = false;
							return;
						}
						LogUtil.verbose("sanDevList" + devSns.toString() + "rssi:" + rssis.toString());

						// Only signals strictly above -100 can win. For example, with rssis [-80,
						// -60] and both serials stored, index 1 is chosen; a device at -100 or
						// weaker is never picked. The i < devSns.size() check skips any signal
						// that has no matching serial.
						int largest = -100, deviceIndex = -1;
						// 开始扫描：找到有效设备，如果有多台，找出rssi最大的一台开门
						for (int i = 0; i < rssis.size(); i++) {
							if (rssis.get(i) > largest && i < devSns.size() && devSns.get(i) != null
									&& findDevice(devSns.get(i)) != null) {
								largest = rssis.get(i);
								deviceIndex = i;
							}
						}

						if (deviceIndex > -1 && deviceIndex < devSns.size()) {
							final String _devSn = devSns.get(deviceIndex);
							final AccessDevBean _device = findDevice(_devSn);
							openDoor(_device);
						} else {
							ToastUtils.showToast(getActivity(), R.string.no_device_scaned);
							scanning = false;
							return;
						}
					}
				});
			}
		};

		// scanning is set only when the scan starts, and the sound plays only then. Volume is the
		// music stream's current level over its maximum, for example 7/15 ≈ 0.47 on both channels.
		int ret = DeviceSdkClient.scan(getActivity(), false,1, callback);
		if (ret == 0) {
			scanning = true;
			AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			int audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			soundPool.play(soundId, volumnCurrent * 1.0f / audioMaxVolumn, volumnCurrent * 1.0f / audioMaxVolumn, 1, 0, 1.0f);
			LogUtil.verbose("开始扫描了");
		} else {
			scanning = false;
			LogUtil.verbose("开始扫描了ret" + ret);
		}
	}

	/**
	 * 更新广告图片
	 */
	private void updateAdvertise() {
		// Device type 9 shows the IoT smart indoor image; every other type shows the default
		// image.
		switch (DeviceTypeUtil.getDeviceType()) {
		case 9:// IOT_smart 室内机

            advertiseImage.setImageResource(R.drawable.indoor_iot_smart);
            break;
		default:
			advertiseImage.setImageResource(R.drawable.indoor_b);
			break;
		}
	}

}
