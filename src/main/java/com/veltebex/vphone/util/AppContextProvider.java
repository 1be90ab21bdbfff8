package com.veltebex.vphone.util;

import android.content.Context;

import com.veltebex.topkeeper.activity.BaseApplication;

/**
 * The application context, for code that was given no context.
 */
public class AppContextProvider {

    public static Context getAppContext() {
        return BaseApplication.getAppContext();
    }
}
