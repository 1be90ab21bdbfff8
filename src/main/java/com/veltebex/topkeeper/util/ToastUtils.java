/*
 * Shows short toasts from string resources or text, and maps numeric result codes to message
 * resources. All paths reuse one static Toast. The postToast variants start a new thread that
 * posts onto the main-looper handler and update the toast under toastLock. The no-context
 * showToast overloads update it directly on the calling thread. showErrorCode looks codes up in
 * errorCodeMessages, filled once by the static initializer from errorMessageTable.
 */
package com.veltebex.topkeeper.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 提示信息工具类
 */
public class ToastUtils {

	/**
	 * Bound to the main looper so posted runnables touch the Toast on the UI thread, whatever
	 * thread called postToast.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One toast is shared by all methods, so a new message replaces the shown text instead of
	 * queuing a second toast. It is created with the application context, so it keeps no
	 * activity alive.
	 */
	private static Toast toast = null;
	/**
	 * Guards creation and update of the shared toast among posted runnables. The no-context
	 * showToast overloads do not take it.
	 */
	private static final Object toastLock = new Object();
	/**
	 * Result code to string resource id. It is filled only by the static block below.
	 */
	private static Map<Integer, Integer> errorCodeMessages = new HashMap<Integer, Integer>();
	/** 结果码与提示文字资源的对应表 */
	private static final int[][] errorMessageTable = {
			{ 0, R.string.open_succeed },
			{ 1, R.string.result_callback_error_crc },
			{ 2, R.string.result_callback_error_format },
			{ 3,
					R.string.result_callback_error_passwd },
			{ 4, R.string.result_callback_error_power },
			{ 5, R.string.result_callback_error_db },
			{ 6,
					R.string.result_callback_error_use_not_reg },
			{ 7,
					R.string.result_callback_error_rand_check },
			{ 8,
					R.string.result_callback_error_get_rand },
			{ 9, R.string.result_callback_error_length },
			{ 10, R.string.result_callback_error_mode },
			{ 11,
					R.string.result_callback_error_key_check },
			{ 12,
					R.string.result_callback_error_unsupport },
			{ 13,
					R.string.result_callback_error_max_count },

			{ 48, R.string.result_error_timer_out },
			{ 49, R.string.result_error_bleservice },
			{ 50, R.string.result_error_data_len },
			{ 51, R.string.result_error_data_null },
			{ 52, R.string.result_error_l1_cmd },
			{ 53, R.string.result_error_rand_not_get },
			{ 54, R.string.result_error_para_cfg_cmd },
			{ 55,
					R.string.result_error_data_manager_cmd },

			{ 264, R.string.operationing },

			{ -100, R.string.ble_not_supported },
			{ -101, R.string.ble_not_open },
			{ -102, R.string.sn_not_exist },
			{ -103, R.string.ble_return_null },
			{ -104, R.string.open_fail },
			{ -105, R.string.device_not_reaction },
			{ -106, R.string.device_not_near },
			{ -107, R.string.device_operationing },
			{ -108, R.string.time_unit_error },
			{ -109, R.string.scan_time_beyond },
			{ -110, R.string.super_admin_exist },
			{ -111, R.string.device_mac_error },

			{ -1, R.string.cardno_null },
			{ -2, R.string.sn_null },
			{ -3, R.string.mac_null },
			{ -4, R.string.eKey_null },
			{ -5, R.string.type_null },
			{ -6, R.string.privilege_null },
			{ -7, R.string.open_way_error } };

	static {
		// Copies each row's code and resource into the map. A code appearing twice would keep the
		// last row's resource.
		for (int i = 0; i < errorMessageTable.length; i++)
			errorCodeMessages.put(errorMessageTable[i][0], errorMessageTable[i][1]);
	}

	// 显示Toast
	private static void postToast(final Context context, final int resId,
			final int duration) {
		// The thread's only work is posting to mainHandler, so the toast update still runs on the
		// main thread. The context argument is not used.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (toastLock) {
							if (toast != null) {
								// Reusing the existing toast replaces its text and duration, so
								// rapid calls show only the latest message.
								toast.setText(resId);
								toast.setDuration(duration);
							} else {
								// Created lazily on first use with the application context. Later
								// calls hit the branch above.
								toast = Toast.makeText(BaseApplication.getAppContext(), resId, duration);
							}
							toast.show();
						}
					}
				});
			}
		});
		thread.start();
	}

	public static void postToast(final Context context, final String text,
			final int duration) {
		// Same flow as the resource-id overload, but with a literal string.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (toastLock) {
							if (toast != null) {
								toast.setText(text);
								toast.setDuration(duration);
							} else {
								toast = Toast.makeText(BaseApplication.getAppContext(), text, duration);
							}
							toast.show();
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * 显示Toast
	 * 
	 * @param context
	 * @param resId
	 */
	public static void showToast(Context context, int resId) {
		postToast(context, resId, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示Toast
	 * 
	 */
	public static void showToast(Context context, String text) {
		postToast(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示Toast
	 * 
	 * @param resId
	 */
	public static void showToast(int resId) {
		// Unlike postToast, this runs on the calling thread without toastLock. Toast.makeText
		// requires a thread with a Looper, so callers must be on one.
		if (toast == null) {
			toast = Toast.makeText(BaseApplication.getAppContext(),
					BaseApplication.getAppContext().getString(resId), Toast.LENGTH_SHORT);
		} else {
			// Updates only the text; the duration stays whatever the toast last had, which may be
			// LENGTH_LONG if postToast set it.
			toast.setText(BaseApplication.getAppContext().getString(resId));
		}
		toast.show();
	}

	/**
	 * 显示Toast
	 * 
	 * @param text
	 */
	public static void showToast(String text) {
		// Same direct, unlocked path as showToast(int), with a literal string.
		if (toast == null) {
			toast = Toast.makeText(BaseApplication.getAppContext(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	/**
	 * 根据返回结果代码码提示对应的信息
	 * 
	 * @param errorCode
	 *            结果代码码
	 */
	public static void showErrorCode(int errorCode) {
		// The int is autoboxed for the lookup, so negative codes such as -101 match their rows
		// directly, giving R.string.ble_not_open for -101.
		Integer tip = errorCodeMessages.get(errorCode);
		if (tip != null) {
			showToast(BaseApplication.getInstance(), tip.intValue());
		} else {
			// Unmapped codes show the localized unknown-error text followed by the number, e.g.
			// code 99 gives that text plus "99".
			String str = BaseApplication.getInstance().getResources()
					.getString(R.string.unknown_error);
			showToast(BaseApplication.getInstance(), str + errorCode);
		}
	}

	/**
	 * 忽略context，直接调用showToast(int)显示
	 * 
	 * @param context
	 * @param resId
	 */
	public static void showToastDirectly(Context context, int resId) {
		// The context is ignored. The shared toast uses the application context.
		showToast(resId);
	}
}
