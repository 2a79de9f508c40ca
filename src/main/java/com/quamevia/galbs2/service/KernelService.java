package com.quamevia.galbs2.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.view.activity.Main;

/**
 * The app's background service, kept running while a user is logged in. Its handler is told
 * (what=1) when the log-in or the settings changed; after a log-out it stops. While it runs, Main's
 * handler is told when the network drops (what=1) and returns (what=2).
 */
public class KernelService extends Service {

    public static Handler handler;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkChecker checker = new NetworkChecker(context);
            if (Main.mainHandler != null) {
                Main.mainHandler.sendEmptyMessage(checker.isWifiConnected() || checker.isMobileConnected() ? 2 : 1);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && !AppPreferences.getInstance().isLoggedIn()) {
                    stopSelf();
                }
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        handler = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
