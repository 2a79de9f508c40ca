package com.quamevia.commons.util;

import android.content.Context;
import android.provider.Settings;

/**
 * This phone's id (ANDROID_ID), which activates the app: the app sends it by SMS to one of the
 * server's SMS numbers, taking them in turn.
 */
public class DeviceInfo {

    /**
     * Told the index of the number handed out, to be passed back as lastIndex next time.
     */
    public interface ResultListener {
        void onResult(int value);
    }

    /**
     * The server's SMS numbers (those of the stand-in server, see README).
     */
    private static final String[] SERVER_SMS_NUMBERS = {
            "10690000001", "10690000002", "10690000003", "10690000004", "10690000005",
            "10690000006", "10690000007", "10690000008", "10690000009", "10690000010",
            "10690000011", "10690000012", "10690000013", "10690000014", "10690000015"};

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The server SMS number after the one at lastIndex (the first when lastIndex is -1).
     */
    public static String getDeviceIdWithCallback(int lastIndex, ResultListener listener) {
        int index = (lastIndex + 1) % SERVER_SMS_NUMBERS.length;
        listener.onResult(index);
        return SERVER_SMS_NUMBERS[index];
    }
}
