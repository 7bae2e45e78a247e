/*
 * Wraps one shared Gson instance for turning beans into JSON text and back.
 */
package com.fenteria.fenteria.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * A JSON object of strings as a mutable map.
     */
    public static Map<String, String> getMap(String json) {
        // The anonymous TypeToken subclass keeps the generic HashMap<String, String> type at run
        // time, so Gson builds a HashMap the caller can change.
        return GSON.fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }
}
