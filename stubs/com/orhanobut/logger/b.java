// Stand-in for the shortened-name logger class of com.orhanobut.logger 1.x (no jar is served):
// c(String) = json, printing the JSON text indented at debug level.
package com.orhanobut.logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class b {
    private b() {
    }

    /** json: pretty-prints a JSON object or array; anything else is logged as an error. */
    public static void c(String json) {
        Printer printer = new Printer(null);
        if (json == null || json.trim().isEmpty()) {
            printer.b("Empty/Null json content");
            return;
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                printer.d(new JSONObject(text).toString(2));
            } else if (text.startsWith("[")) {
                printer.d(new JSONArray(text).toString(2));
            } else {
                printer.b("Invalid Json");
            }
        } catch (JSONException e) {
            printer.b(e.getMessage() + "\n" + text);
        }
    }
}
