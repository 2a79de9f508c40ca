package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for Baidu's map SDK entry point (the SDK is not served): keeps the application context
 * that the stand-in map classes use.
 */
public class SDKInitializer {

    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
