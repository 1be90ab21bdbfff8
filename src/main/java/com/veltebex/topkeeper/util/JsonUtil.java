/*
 * Serializes any object to a JSON string with default Gson settings, building a new Gson on each
 * call. On a serialization error it prints the stack trace and returns null.
 */
package com.veltebex.topkeeper.util;

import com.google.gson.GsonBuilder;

public class JsonUtil {
    private static GsonBuilder gsonBuilder = new GsonBuilder();

    public static String toJson(Object object) {
        String jsonString = null;
        try {
            jsonString = gsonBuilder.create().toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
