package com.quamevia.cloud.client;

import android.content.Context;

/**
 * Entry of the push client: keeps the application context that the push service delivers to.
 */
public class CloudClient {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }
}
