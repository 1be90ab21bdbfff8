/*
 * Shows the app's About screen: app name, version, logo, an update check and a hidden server
 * switch. onCreate sets the layout, then initTitleBar, then initViews; initViews uses the bound
 * view fields, so they must already be set by then. Tapping the logo five times within 500 ms sets
 * AppConfig.serverSwitchVisible and shows the server row, whose dialog writes the chosen server to
 * ChangeServerUtil, AppConfig.useTestServer and preferences. Tapping the update text builds a new
 * AppUpdater and dialog, registers a class-wide version callback and starts the check. onDestroy
 * clears that callback.
 */
package com.veltebex.topkeeper.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.util.AppConfig;
import com.veltebex.topkeeper.util.AppUtils;
import com.veltebex.topkeeper.util.DeviceTypeUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.topkeeper.util.ToastUtils;
import com.veltebex.topkeeper.util.AppUpdater;
import com.veltebex.topkeeper.view.TitleBar;
import com.thinmoo.utils.ChangeServerUtil;
import com.thinmoo.utils.ServerContainer;

public class Act_About extends BaseActivity implements OnClickListener {
	private static String TAG = "Act_About";
	/**
	 * Stays null until the update text is first tapped and is replaced on each later tap, which is
	 * why the show and dismiss helpers check for null.
	 */
	private Dialog updateDialog;
	private Button updateEnsureButton;
	private Button updateCancelButton;
	private TextView updateContent;
	private TitleBar titleBar;
	private AppUpdater updateChecker;
	@BindView(R.id.tv_server)
	TextView mTvServer;
	@BindView(R.id.iv_logo)
	public ImageView iv_logo;
	@BindViews({R.id.text1, R.id.text2, R.id.tv_update, R.id.tv_new} )
	public TextView[] textViews;
	/**
	 * The uptimes of the last five logo taps, oldest at index 0; a zero means no tap has been
	 * recorded in that slot.
	 */
	long[] clickTimes = new long[5];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
     	// Must come first: initViews attaches this screen as the title bar's left-side click
     	// listener.
     	initTitleBar();
     	initViews();
	}
	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
	}
	private void initViews() {
		titleBar.setLeftLayoutClickListener(this);
		// The indices follow the binding order text1, text2, tv_update, tv_new.
		textViews[0].setText(AppUtils.getAppName());
		textViews[1].setText(getString(R.string.version_name)+"：" + AppUtils.getVersionName(this));
		iv_logo.setImageResource(AppConfig.getLogoResId());
		iv_logo.setOnClickListener(this);
		initServerView();
		textViews[2].setOnClickListener(this);
	}

	/**
	 * Safe to call again: it only resets visibility, the listener and the label, which the logo
	 * handler relies on after it flips the flag.
	 */
	private void initServerView() {
		if (AppConfig.serverSwitchVisible) {
			mTvServer.setVisibility(View.VISIBLE);
			mTvServer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showServerSwitchDialog();
				}
			});
			refreshServerText();
		} else {
			mTvServer.setVisibility(View.GONE);
		}
	}

	private void showServerSwitchDialog() {
		// Only the index of the choice is used: 0 picks production and any other index picks the
		// test server.
		final String[] servers = {"正式服务器", "测试服务器"};
		final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog);
		builder.setItems(servers, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Device type 9 gets its own production server constant; every other type
					// shares one.
					if (DeviceTypeUtil.getDeviceType() == 9) {
						ChangeServerUtil.getInstance().setAppServer(ServerContainer.SMART_TALK_APP_SERVER);
					} else {
						ChangeServerUtil.getInstance().setAppServer(ServerContainer.THINMOO_APP_SERVER);
					}
					AppConfig.useTestServer = false;
				} else {
					ChangeServerUtil.getInstance().setAppServer(ServerContainer.THINMOO_HUAWEI_APP_SERVER);
					AppConfig.useTestServer = true;
				}
				// Saved after the flag changes, so the stored value and the label below both match
				// the choice just made.
				PrefUtil.savePref("switch_server", AppConfig.useTestServer, BaseApplication.getAppContext());
				refreshServerText();
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void refreshServerText() {
		// The label comes only from AppConfig.useTestServer, not from the server set in
		// ChangeServerUtil.
		mTvServer.setText(AppConfig.useTestServer ? "华为测试服务器" : "正式服务器");
	}

	/**
	 * The listeners, including the class-wide version callback, are set before checkUpdate so the
	 * result reaches this instance's dialog fields.
	 */
	private void initUpdateDialog() {
		updateChecker = new AppUpdater(this);
		updateDialog = new Dialog(this, R.style.UpdateDialog);
		updateDialog.setContentView(R.layout.dialog_update);
		updateDialog.setCanceledOnTouchOutside(false);

		Window window = updateDialog.getWindow();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		LayoutParams params = window.getAttributes();
		// Sizes are truncated to int: on a 1080x1920 display the dialog is 960 high and 864 wide.
		params.height = (int) (display.getHeight() * 0.5);
		params.width = (int) (display.getWidth() * 0.8);
		window.setAttributes(params);

		updateEnsureButton = (Button) updateDialog.findViewById(R.id.btn_update_ensure);
		updateCancelButton = (Button) updateDialog.findViewById(R.id.btn_update_cancel);
		updateContent = (TextView) updateDialog.findViewById(R.id.update_content);

		setUpdateListeners();

		updateChecker.checkUpdate();
	}

	private void setUpdateListeners() {
		updateEnsureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissUpdateDialog();
				updateChecker.startDownload();
			}
		});

		updateCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissUpdateDialog();
			}
		});

		// Registered through the class, so each call replaces the previous listener; onDestroy
		// clears it.
		AppUpdater.setListener(new AppUpdater.VersionCallback() {
			@Override
			public void onVersionReceived(int versionCode) {
				// An update is offered only when the received code is strictly greater: installed
				// 12 with 13 received shows the dialog, while 12 received shows the toast.
				if (versionCode > updateChecker.getAppVersionCode(Act_About.this)) {
					String versionName = updateChecker.getVersionName();
					// Falls back to the numeric version code when the updater has no version name.
					if (versionName != null)
						updateContent.setText(BaseApplication.getAppContext().getResources()
								.getString(R.string.test_the_latest_version,
										versionName));
					else
						updateContent.setText(BaseApplication.getAppContext().getResources()
								.getString(R.string.test_the_latest_version,
										String.valueOf(versionCode)));

					// showUpdateDialog does nothing if the screen is already finishing.
					showUpdateDialog();
				} else {
					ToastUtils.showToast(R.string.update_is_new);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static listener would otherwise keep this finished screen in memory.
		AppUpdater.setListener(null);
	}

	private void dismissUpdateDialog() {
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
	}

	private void showUpdateDialog() {
		if (!isFinishing() && updateDialog != null) {
			updateDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Both title bar sides close the screen.
		switch (v.getId()) {
		case R.id.left_layout:
			this.finish();
			break;
		case R.id.right_layout:
			this.finish();
			break;
		case R.id.tv_update:
			initUpdateDialog();
		    break;
		case R.id.iv_logo:
			// Shifts the window left, so [a,b,c,d,e] becomes [b,c,d,e,e] before the last slot is
			// overwritten.
			System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
			//实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于500毫秒，即连续5次点击
			clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
			// The oldest of the five stored taps must be no more than 500 ms old: taps at 1000,
			// 1100, 1200, 1300 and 1400 give 1000 >= 900, which is true. Zero slots fail once
			// uptime passes 500 ms.
			if (clickTimes[0] >= SystemClock.uptimeMillis() - 500) {
				AppConfig.serverSwitchVisible = true;
				initServerView();
				// Clearing the window means five new taps are needed before this branch runs
				// again.
				for (int i = 0; i < clickTimes.length; i++) {
					clickTimes[i] = 0;
				}
			}

			break;
		default:
		}
	}
}
