package com.quamevia.commons.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Turns a reply's JSON into its entity class.
 */
public class JsonParser {

    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
