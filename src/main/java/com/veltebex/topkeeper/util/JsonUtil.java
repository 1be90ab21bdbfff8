package com.veltebex.topkeeper.util;

public class JsonUtil {
    private static com.google.a.g gson = new com.google.a.g();

    /**
     * Returns null if serialization throws, so callers must handle null.
     */
    public static String toJson(Object object) {
        String jsonString = null;
        try {
            jsonString = gson.a().a(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
