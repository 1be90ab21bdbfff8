/*
 * Drives a firmware upgrade of one access device over Bluetooth LE. onCreate finds the device by
 * MAC for the signed-in user, loads the firmware file into an UpgradeManager, registers three
 * broadcast receivers and asks the device SDK for the current version. On success, a timer
 * replaces the connecting dialog with the upgrade details. The connect button opens a GATT link
 * through GattConnectTask; initMainScreen then collects the upgrade characteristics and marks the
 * screen connected. The send button broadcasts the upgrade step, which this activity's own
 * receiver passes to the manager, and progress and connection-state broadcasts update the bar or
 * close the screen.
 */
package com.veltebex.topkeeper.upgradeutil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseApplication;
import com.veltebex.topkeeper.database.AccessDeviceDao;
import com.veltebex.topkeeper.database.DeviceSystemInfoDao;
import com.veltebex.topkeeper.model.AccessDevBean;
import com.veltebex.topkeeper.model.SystemInfo;
import com.veltebex.topkeeper.upgradeutil.ble.GattManager;
import com.veltebex.topkeeper.upgradeutil.ble.UpgradeDeviceManager;
import com.veltebex.topkeeper.upgradeutil.ble.UpgradeManager;
import com.veltebex.topkeeper.upgradeutil.task.GattConnectTask;
import com.veltebex.topkeeper.upgradeutil.util.FirmwareReader;
import com.veltebex.topkeeper.upgradeutil.util.UpgradeUtils;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.view.TitleBar;
import com.intelligoo.sdk.DeviceSdkClient;
import com.intelligoo.sdk.SdkListeners;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private TitleBar titleBar;
	private String deviceSn;
	private String deviceMac;
	private String firmwareFile;
	private AccessDevBean deviceInfo;


	private TextView connectProgressView;
	private TextView upgradeTipsView;
	public ProgressBar upgradeProgressBar;

	public UpgradeManager upgradeManager;

	GattConnectTask connectTask;
	/**
	 * Set in onCreate so other components can reach the live activity through getInstance.
	 */
	static DeviceActivity instance;
	public static DeviceActivity getInstance() {
		return instance;
	}

	Button connectButton;
	Button sendButton;

	/**
	 * Holds the last step passed to setUpgradeStep.
	 */
	int upgradeStep;

	/**
	 * Becomes true only in initMainScreen. The send button refuses to start an upgrade while it is
	 * false.
	 */
	private boolean connected = false;

	public void showToast(String text) {
		ToastUtils.showToast(this, text);
	}


	private Timer timer = new Timer();
	/**
	 * Runs once, 3000 ms after a successful device-info read. Timer threads must not touch views,
	 * hence runOnUiThread. The check skips the update if the dialog is already gone or the
	 * activity is closing.
	 */
	private TimerTask refreshTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog.isShowing() && !isFinishing()) {
						progressDialog.dismiss();
						connectProgressView.setText(R.string.please_connect_device);
						upgradeTipsView.setText(getResources().getString(R.string.upgrade_firmware)+firmwareFile+"\n"+
								getResources().getString(R.string.upgrade_device_name)+deviceInfo.getDevName()+
								"\n"+getResources().getString(R.string.upgrade_device_current_version)+currentVersion);
					}
				}
			});
		}
	};

	/**
	 * Called once the GATT link is usable. GattManager must already hold the connection, because
	 * initCharacteristics walks its services.
	 */
	public void initMainScreen() {
		Log.d("DeviceActivity", "initMainScreen");
		ToastUtils.showToast(this,R.string.upgrade_connect_success);
		connected = true;

		initCharacteristics();

		if (progressDialog.isShowing()) {
			connectProgressView.setText(R.string.please_touch_to_upgrade);
			progressDialog.dismiss();
		}
	}

	private void setUpgradeStep(int step) {
		upgradeStep = step;
		upgradeManager.setStep(step);

		// Mode 2 reports the step with status 101 and any other mode with 100. For example,
		// STEP_READY in mode 1 is sent as status 100.
		if (upgradeManager.mode == 2) {
			UpgradeUtils.notifyStatus(DeviceActivity.this, 101, String.valueOf(step));
		} else {
			UpgradeUtils.notifyStatus(DeviceActivity.this, 100, String.valueOf(step));
		}
	}

	private void onConnectionStateChanged(int state) {
		// State 0 is treated as a disconnect. The receiver defaults a missing extra to 0, so a
		// broadcast without a state also lands here.
		if (state == 0) {
			if (upgradeManager.getDevice() != null) {
				Toast.makeText(DeviceActivity.this, upgradeManager.getDevice().getName() +" disconnected.",
						Toast.LENGTH_LONG).show();
			}

			if (GattManager.getGatt() != null) {
				GattManager.getGatt().close();
			}

			// The screen stays open while a connect or an upgrade is still running, and closes
			// otherwise.
			if (!upgradeManager.isConnecting() && !upgradeManager.isUpgrading()) {
				finish();
			}
		}
	}

	private void showConnectingDialog() {
		// Keeps the dialog from being shown twice or over an activity that is finishing.
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}


	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		upgradeTipsView = (TextView) findViewById(R.id.upgrade_tips);
		connectProgressView = (TextView) findViewById(R.id.connect_progress_tips);


	}

	private void initCharacteristics() {
		Log.d("DeviceActivity", "initMainScreenItems");

		// Characteristics with the write, read, status or progress UUID go into the manager's list
		// in the order the services report them. The notify one is stored in GattManager instead,
		// and all others are ignored.
		for (BluetoothGattService service : GattManager.getGatt().getServices()) {
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				if (characteristic.getUuid().equals(UpgradeUtils.UUID_WRITE)) {
					upgradeManager.characteristics.add(characteristic);
				} else if (characteristic.getUuid().equals(UpgradeUtils.UUID_READ)) {
					upgradeManager.characteristics.add(characteristic);
				} else if (characteristic.getUuid().equals(UpgradeUtils.UUID_STATUS)) {
					upgradeManager.characteristics.add(characteristic);
				} else if (characteristic.getUuid().equals(UpgradeUtils.UUID_PROGRESS)) {
					upgradeManager.characteristics.add(characteristic);
				} else if (characteristic.getUuid().equals(UpgradeUtils.UUID_NOTIFY)) {
					GattManager.setNotifyCharacteristic(characteristic);
				}
			}
		}

		// prepare runs after the loop, so it sees every matching characteristic.
		upgradeManager.prepare();
	}

	private void initUpgradeSettings() {
		// The transfer settings are applied before STEP_READY is reported below.
		upgradeManager.setWriteMode(1);
		upgradeManager.setPacketSize(5);
		upgradeManager.setTimeout(6);
		upgradeManager.setRetryCount(3);
		upgradeManager.setDelay(0);

		// This method is reached only if reading the firmware in onCreate did not throw. Otherwise
		// the send button gets no click handler and no step is reported.
		sendButton = (Button) findViewById(R.id.sendToDeviceButton);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!connected) {
					ToastUtils.showToast(DeviceActivity.this,R.string.upgrade_connect_tips);
				} else {
					upgradeTipsView.setText(getResources().getString(R.string.upgrade_using_firmware)+firmwareFile+
							getResources().getString(R.string.upgrade_to_device)+deviceInfo.getDevName());
					connectProgressView.setText(R.string.upgrading);
					requestUpgrade();
				}
			}
		});

		setUpgradeStep(UpgradeManager.STEP_READY);
	}

	private void requestUpgrade() {
		Intent intent = new Intent();
		// The packet sender's size is set to 240 just before the upgrade, separately from the
		// setPacketSize(5) applied at setup.
		upgradeManager.getPacketSender().setPacketSize(240);

		// This action matches gattUpdateReceiver's filter, so the step comes back to this activity
		// and reaches upgradeManager.handleIntent.
		intent.setAction("BluetoothGattUpdate");
		intent.putExtra("step", UpgradeManager.STEP_UPGRADE);
		sendBroadcast(intent);
	}

	public void onUpgradeStatus(int state, String message) {
	}

	@Override
	public void onBackPressed() {
		// Releases the manager before the default back handling finishes the activity.
		upgradeManager.release();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.connectToDeviceButton:
				showConnectingDialog();
				bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
					bluetoothAdapter = bluetoothManager.getAdapter();
					// The MAC is upper-cased because BluetoothAdapter.getRemoteDevice accepts only
					// upper-case hex addresses.
					final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceMac.toUpperCase(Locale.CHINA));
					if (device == null) {
						// Failure is handled the same way as when no adapter is available: toast,
						// dismiss the dialog, close the screen.
						ToastUtils.showToast(this,R.string.upgrade_connect_fail);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						finish();
						return;
					}
					upgradeManager.connect(device);

					// The task is given the device stored by upgradeManager.connect, so connect
					// must run first.
					connectTask = new GattConnectTask(this, upgradeManager.getDevice()) {
						@Override
						protected void onGattReady(BluetoothGatt... params) {
							GattManager.setGatt(params[0]);
						}

						// Progress updates carry the connection too and are handled the same way,
						// by storing it in GattManager.
						@Override
						protected void onProgressUpdate(BluetoothGatt[] params) {
							onGattReady(params);
						}
					};
					connectTask.execute();
				} else {
					ToastUtils.showToast(this,R.string.upgrade_connect_fail);
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					finish();
					return;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_upgrade);
		initViews();

		// This is set before any early return, as upgradeManager is below, so onDestroy can
		// release the manager even when the device is not found.
		instance = this;

		extras = (Map<String, String>) UpgradeUtils.readExtras(this);
		upgradeManager = new UpgradeDeviceManager(this);
		// Each receiver first runs the base BluetoothGattReceiver and then does its own part. Step
		// broadcasts go to the manager, progress sets the bar, and state goes to
		// onConnectionStateChanged.
		gattUpdateReceiver = new BluetoothGattReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				upgradeManager.handleIntent(intent);
			}
		};
		progressReceiver = new BluetoothGattReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				// A missing extra resets the bar to 0 out of the maximum of 100 set below.
				int progess = intent.getIntExtra("progess", 0);
				upgradeProgressBar.setProgress(progess);
			}
		};
		stateReceiver = new BluetoothGattReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				int state = intent.getIntExtra("state", 0);
				onConnectionStateChanged(state);
			}
		};

		// The receivers are registered before the device lookup, so onDestroy finds all three
		// registered even after an early finish.
		registerReceiver(gattUpdateReceiver, new IntentFilter("BluetoothGattUpdate"));
		registerReceiver(progressReceiver, new IntentFilter("ProgressUpdate"));
		registerReceiver(stateReceiver, new IntentFilter("ConnectionState"));

		upgradeProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		upgradeProgressBar.setProgress(0);
		upgradeProgressBar.setMax(100);

		Intent intent = getIntent();
		deviceSn = intent.getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_SN");
		deviceMac = intent.getStringExtra("com.intelligoo.app.domain.DeviceDom.DEVICE_MAC");
		AccessDeviceDao accessDeviceDao = new AccessDeviceDao(BaseApplication.getInstance());
		final String username = PrefUtil.getStringPrefFromContext("username",DeviceActivity.this);
		deviceInfo = accessDeviceDao.findDeviceByMac(username,deviceMac);
		// If no stored device matches this user and MAC, the screen closes before the dialog,
		// buttons or SDK call are set up.
		if(deviceInfo == null) {
			LogUtil.error("device == null");
			finish();
			return;
		}

		firmwareFile = intent.getStringExtra("FileName");
		upgradeManager.setFileName(firmwareFile);

		Log.d("DeviceActivity", "Clicked: "+ firmwareFile);

		try
		{
			// An IOException is only logged. The activity goes on with the dialog and the
			// device-info read, but without the upgrade settings.
			upgradeManager.setFirmware(FirmwareReader.read(firmwareFile));
			initUpgradeSettings();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Cancelling the dialog, for example with back, closes the screen. Touches outside it do
		// not.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.upgrade_connecting_to_device));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		});
		showConnectingDialog();

		connectButton = (Button) findViewById(R.id.connectToDeviceButton);
		connectButton.setOnClickListener(this);

		SdkListeners.ResultListener callback = new SdkListeners.ResultListener() {

            @Override
            public void onResult(final int code, final Bundle data) {
                // The result is handled on the UI thread because it touches the dialog and may
                // finish the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-zero code shows the error, dismisses the dialog and closes the
                        // screen.
                        if (code != 0) {
                            ToastUtils.showErrorCode(code);
                            if (progressDialog.isShowing() && !isFinishing()) {
								progressDialog.dismiss();
							}
                            finish();
                        } else {
							DeviceSystemInfoDao deviceSystemInfoDao = new DeviceSystemInfoDao(getApplicationContext());
							SystemInfo systemInfo = deviceSystemInfoDao.query(username,deviceMac);
							// Without a stored SystemInfo the callback returns early. The dialog
							// stays up and the refresh is never scheduled.
							if(systemInfo == null) {
								LogUtil.error("systeminfo == null");
								return;
							}
							// The version is kept for refreshTask, which shows it 3000 ms later if
							// the dialog is still up.
							currentVersion = data.getInt("com.intelligoo.sdk.ConstantsUtils.DEV_VERSION");
							timer.schedule(refreshTask, 3000);
						}
                    }
                });
            }
		};

		// A non-zero return is handled like a failed result in the callback: error shown, dialog
		// dismissed, screen closed.
		int value = DeviceSdkClient.readDeviceInfo(this, buildConnectParams(deviceInfo), callback);

		if(value != 0) {
			ToastUtils.showErrorCode(value);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			finish();
			return;
		}
	}

	/**
	 * Stays 0 until the device-info callback stores the version.
	 */
	private int currentVersion;

	BroadcastReceiver gattUpdateReceiver;
	BroadcastReceiver progressReceiver;
	BroadcastReceiver stateReceiver;
	ProgressDialog progressDialog;

	@Override
	protected void onDestroy() {
		Log.d("DeviceActivity", "ondestroy");
		// upgradeManager exists here because onCreate creates it before any early return.
		upgradeManager.release();

		try {
			unregisterReceiver(gattUpdateReceiver);
			unregisterReceiver(progressReceiver);
			unregisterReceiver(stateReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}



		// 设备不存在时对话框尚未创建
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		super.onDestroy();
	}

	Map<String, String> extras;

	/**
	 * Copies the ten connection fields of the stored device record into a new DeviceSdkClient for
	 * readDeviceInfo.
	 */
	private DeviceSdkClient buildConnectParams(AccessDevBean devicedom) {
		DeviceSdkClient params = new DeviceSdkClient();
		params.devSn = devicedom.getDevSn();
		params.devMac = devicedom.getDevMac();
		params.devType = devicedom.getDevType();
		params.eKey = devicedom.getEKey();
		params.endDate = devicedom.getEndDate();
		params.openType = devicedom.getOpenType();
		params.privilege = devicedom.getPrivilege();
		params.startDate = devicedom.getStartDate();
		params.useCount = devicedom.getUseCount();
		params.verified = devicedom.getVerified();
		return params;
	}

}
