// Stand-in for com.orhanobut.logger.Logger (logger 1.x, no jar is served): prints to android.util.Log;
// LogLevel.NONE prints nothing.
package com.orhanobut.logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {
    static String tag = "PRETTYLOGGER";
    static Settings settings = new Settings();

    private Logger() {
    }

    /** Sets the tag and starts fresh settings. */
    public static Settings init(String tag) {
        Logger.tag = tag;
        settings = new Settings();
        return settings;
    }

    /** A printer for one entry under an extra tag. */
    public static Printer t(String tag) {
        return new Printer(tag);
    }

    public static void v(String message, Object... args) {
        new Printer(null).v(message, args);
    }

    public static void e(String message, Object... args) {
        new Printer(null).e(message, args);
    }

    public static void d(String message, Object... args) {
        new Printer(null).d(message, args);
    }

    /** Pretty-prints a JSON object or array; anything else is logged as an error. */
    public static void json(String json) {
        Printer printer = new Printer(null);
        if (json == null || json.trim().isEmpty()) {
            printer.e("Empty/Null json content");
            return;
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                printer.d(new JSONObject(text).toString(2));
            } else if (text.startsWith("[")) {
                printer.d(new JSONArray(text).toString(2));
            } else {
                printer.e("Invalid Json");
            }
        } catch (JSONException e) {
            printer.e(e.getMessage() + "\n" + text);
        }
    }
}
