/*
 * Reads and writes the SDK's initialized and logged-in flags through PrefStore under fixed keys,
 * each defaulting to false. checkStatus turns the pair into one status code.
 */
package com.veltebex.vphone.api;

import android.content.Context;

import com.veltebex.vphone.util.LogUtil;
import com.veltebex.vphone.util.PrefStore;

/**
 * <p>
 * 功能说明：SDK 有关状态类，静态类。
 * </p>
 */
public class SdkStatus {

	private static boolean initialized = false;

	/**
	 * 设置SDK初始化的状态。
	 * @param initialized
	 */
	public static void setInitialized(boolean initialized, Context context) {
		PrefStore.put("dm_pref_initialization", initialized, context);
	}
	
	/**
	 *	判断SDK是否完成初始化操作。
	 *	若已初始化SDK，则返回true，否则返回false。
	 */
	public static boolean isInitialized(Context context) {
		return PrefStore.getBoolean("dm_pref_initialization", false, context);
	}

	/**
	 * 设置SDK登录成功状态。
	 * @param loggedIn
	 */
	public static void setLoggedIn(boolean loggedIn, Context context) {
		PrefStore.put("dm_isloginsuccess", loggedIn, context);
	}

	/**
	 *	判断SDK是否登录成功。
	 *	若已登录SDK，则返回true，否则返回false。
	 */
	public static boolean isLoggedIn(Context context) {
		return PrefStore.getBoolean("dm_isloginsuccess", false, context);
	}

	/**
	 * SDK状态检测
	 */
	public static int checkStatus(Context context) {
		// Initialization is checked before login, so an SDK that is neither initialized nor logged
		// in returns 805, not 806. Only when both flags are true does it return 0.
		if (!SdkStatus.isInitialized(context)) {
			LogUtil.error("DMGlobalValue", "Please init sdk first!");
			return 805;
			
		} else if (!SdkStatus.isLoggedIn(context)) {
			LogUtil.error("DMGlobalValue", "Please login first!");
			return 806;
		}else{
			return 0;
		}
	}
}
