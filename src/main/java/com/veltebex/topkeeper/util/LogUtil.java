/*
 * Gates each Logger call on the shared logLevel. A message is logged when logLevel is at most its
 * threshold: 2 for verbose, 3 for debug, 4 for info and 5 for error.
 */
package com.veltebex.topkeeper.util;

import com.orhanobut.logger.Logger;

public class LogUtil {

    /**
     * At 1 every level logs. Raising it to 4, for example, drops verbose and debug but keeps info
     * and error.
     */
    public static int logLevel = 1;

    public static void verbose(String message) {
        if (logLevel <= 2) {
            Logger.v(message);
        }
    }

    public static void verboseWithTag(String tag, CharSequence message) {
        if (logLevel <= 2) {
            Logger.t(tag).v(message.toString());
        }
    }

    public static void debug(String message) {
        if (logLevel <= 3) {
            Logger.d(message);
        }
    }

    public static void debugWithTag(String tag, String message) {
        if (logLevel <= 3) {
            Logger.t(tag).d(message);
        }
    }

    public static void errorWithTag(String tag, String message) {
        if (logLevel <= 5) {
            Logger.t(tag).e(message);
        }
    }

    public static void infoWithTag(String tag, String message) {
        if (logLevel <= 4) {
            Logger.t(tag).i(message);
        }
    }

    public static void error(String message) {
        if (logLevel <= 5) {
            Logger.e(message);
        }
    }
}
