/*
 * Static logging wrapper over android.util.Log. Each debug, info, warn and error overload turns
 * its message into text with String.valueOf, so a null message is logged as "null". It supplies
 * the "TAG" default tag or a null throwable where they are omitted, and funnels everything into
 * log with a level character. log writes nothing until setEnabled(true) is called, then filters by
 * the configured level.
 */
package com.veltebex.vphone.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {
    /**
     * 是否开启
     */
    private static boolean enabled = false;
    private static boolean traceEnabled = false;
    /**
     * 日志显示级别（e \ w \ d \ v）
     */
    private static char level = 'v';
    private static String defaultTag = "TAG";
    private static String overrideTag = null;

    public static void debug(Object message) {
        debug(defaultTag, message);
    }

    public static void debug(String tag, Object message) {
        debug(tag, message, null);
    }

    /**
     * 向LogCat中输出Debug级别的日志信息
     */
    public static void debug(String tag, Object message, Throwable throwable) {
        log(tag, String.valueOf(message), throwable, 'd');
    }

    private static void log(String tag, String message, Throwable throwable, char level) {
        if (enabled) {

            // Filtering matches kinds rather than setting a threshold. With level 'v', as
            // initialized, all four kinds print; with 'e' only errors print, with 'w' only
            // warnings, and with 'd' debug and info. For example, at 'w' an error call prints
            // nothing.
            if ('e' == level && (('e' == LogUtil.level) || ('v' == LogUtil.level))) {
                Log.e(tag, message, throwable);
            } else if ('w' == level && (('w' == LogUtil.level) || ('v' == LogUtil.level))) {
                Log.w(tag, message, throwable);
            } else if ('d' == level && (('d' == LogUtil.level) || ('v' == LogUtil.level))) {
                Log.d(tag, message, throwable);
            } else if ('i' == level && (('d' == LogUtil.level) || ('v' == LogUtil.level))) {
                Log.i(tag, message, throwable);
            }

        }
    }

    /**
     * 设置是否开启日志输出
     */
    public static void setEnabled(boolean enabled) {
        // The flag is static, so it governs later calls from every class; messages sent while it
        // is off are dropped, not buffered.
        LogUtil.enabled = enabled;

    }

    public static void info(Object message) {
        info(defaultTag, message);
    }

    public static void info(String tag, Object message) {
        info(tag, message, null);
    }

    /**
     * 向LogCat中输出Info级别的日志信息
     */
    public static void info(String tag, Object message, Throwable throwable) {
        log(tag, String.valueOf(message), throwable, 'i');
    }

    public static void warn(Object message) {
        warn(defaultTag, message);
    }

    public static void warn(String tag, Object message) {
        warn(tag, message, null);
    }

    /**
     * 向LogCat中输出Warn级别的日志信息
     */
    public static void warn(String tag, Object message, Throwable throwable) {
        log(tag, String.valueOf(message), throwable, 'w');
    }

    public static void error(Object message) {
        error(defaultTag, message);
    }

    public static void error(String tag, Object message) {
        error(tag, message, null);
    }

    /**
     * 向LogCat中输出Error级别的日志信息
     */
    public static void error(String tag, Object message, Throwable throwable) {
        log(tag, String.valueOf(message), throwable, 'e');
    }

}
