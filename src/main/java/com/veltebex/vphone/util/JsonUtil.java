/*
 * Serializes an object to JSON with Gson, building a new Gson from the shared builder on every
 * call and returning null after printing the stack trace if serialization throws.
 */
package com.veltebex.vphone.util;

import com.google.gson.GsonBuilder;

public class JsonUtil {
    private static GsonBuilder gson = new GsonBuilder();

    /**
     * 把对象转换为json字符串，失败时返回null
     */
    public static String toJson(Object obj) {
        String json = null;
        try {
            json = gson.create().toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
