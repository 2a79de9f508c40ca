/*
 * Records the Bluetooth ACL link state in shared preferences and starts the alarm service when a
 * link drops or a drop is requested; connect events only update the stored state.
 */
package com.quamevia.galbs2.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quamevia.galbs2.service.BleAlarmService;

public class BluetoothReceiver extends BroadcastReceiver {

    private final String connectedAction = "android.bluetooth.device.action.ACL_CONNECTED";
    private final String disconnectedAction = "android.bluetooth.device.action.ACL_DISCONNECTED";
    private final String disconnectRequestedAction = "android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED";
    SharedPreferences prefs;

    // While false the receiver ignores all broadcasts
    private boolean enabled = true;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!enabled)
            return;

        String action = intent.getAction();

        // Opened through the application context on every broadcast; mode 0 is the private mode.
        prefs = context.getApplicationContext().getSharedPreferences("ble_guard_realtime_state", 0);

        // Each matched action is written with commit(), so the state is saved before onReceive
        // returns.
        if (action.equals(connectedAction)) {
            prefs.edit().putString("ble_guard_connect_state", "connected").commit();
        } else if (action.equals(disconnectedAction) || action.equals(disconnectRequestedAction)) {
            Log.d("ble_disconnect", "连接断开");
            prefs.edit().putString("ble_guard_connect_state", "disconnected").commit();
            // Started once per disconnect broadcast, so each drop runs the service's
            // onStartCommand again.
            Intent alarmIntent = new Intent(context, BleAlarmService.class);
            context.startService(alarmIntent);
        }
    }
}
