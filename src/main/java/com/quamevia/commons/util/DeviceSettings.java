package com.quamevia.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the phone's SIM was found to be (IMSI, IMEI, own number, state), kept for the push client.
 */
public class DeviceSettings {

    private final SharedPreferences prefs;

    private DeviceSettings(Context context) {
        prefs = context.getSharedPreferences("device_settings", Context.MODE_PRIVATE);
    }

    public static DeviceSettings getInstance(Context context) {
        return new DeviceSettings(context);
    }

    public void setImsi(String imsi) {
        prefs.edit().putString("imsi", imsi).commit();
    }

    public void setImei(String imei) {
        prefs.edit().putString("imei", imei).commit();
    }

    public void setPhoneNumber(String phoneNumber) {
        prefs.edit().putString("phone_number", phoneNumber).commit();
    }

    public void setSimState(int simState) {
        prefs.edit().putInt("sim_state", simState).commit();
    }
}
