/*
 * Reports whether the currently active network is connected and of a given kind, Wi-Fi or mobile.
 * The ConnectivityManager is looked up once; each check asks it afresh.
 */
package com.quamevia.commons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone is on line, and through which kind of network.
 */
public class NetworkChecker {

    private final ConnectivityManager manager;

    public NetworkChecker(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiConnected() {
        return isActive(ConnectivityManager.TYPE_WIFI);
    }

    public boolean isMobileConnected() {
        return isActive(ConnectivityManager.TYPE_MOBILE);
    }

    private boolean isActive(int type) {
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns false when no network is active (info is null), and also when the active network
        // is of another type. For example, isMobileConnected is false while Wi-Fi is active.
        return info != null && info.isConnected() && info.getType() == type;
    }
}
