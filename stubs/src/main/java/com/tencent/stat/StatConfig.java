package com.tencent.stat;

/**
 * Stand-in for Tencent MTA's StatConfig (the statistics SDK, not served here): the one setting
 * the app makes.
 */
public class StatConfig {

    static boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }
}
