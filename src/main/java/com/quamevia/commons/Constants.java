package com.quamevia.commons;

/**
 * Keys shared by the app's stores.
 */
public class Constants {
    public static String KEY_ACCOUNT = "com.quamevia.commons.KEY_ACCOUNT";
}
