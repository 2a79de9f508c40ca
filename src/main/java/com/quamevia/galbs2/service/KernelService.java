package com.quamevia.galbs2.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quamevia.galbs2.utils.AppPreferences;

/**
 * The app's background service, kept running while a user is logged in. Its handler is told
 * (what=1) when the log-in or the settings changed; after a log-out it stops.
 */
public class KernelService extends Service {

    public static Handler handler;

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
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
