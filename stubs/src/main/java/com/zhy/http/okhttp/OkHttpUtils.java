package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

/**
 * Stand-in for okhttputils (not served): holds the one OkHttp client the app sets up.
 */
public class OkHttpUtils {

    private static OkHttpUtils instance;
    private final OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpUtils initClient(OkHttpClient client) {
        instance = new OkHttpUtils(client);
        return instance;
    }
}
