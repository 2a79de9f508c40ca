package com.quamevia.commons.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * What the phone's SIM tells: its state, IMSI, the phone's IMEI and its own number. The state is
 * an index from 1 (TelephonyManager's state + 1): 2 is no SIM, 6 a SIM ready for use. The numbers
 * are null where the system withholds them.
 */
public class PhoneInfo {

    private final TelephonyManager manager;

    private PhoneInfo(Context context) {
        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static PhoneInfo getInstance(Context context) {
        return new PhoneInfo(context);
    }

    public int getSimState() {
        return manager.getSimState() + 1;
    }

    public static SimInfo getSimInfo(Context context) {
        return new SimInfo(getInstance(context).getSimState());
    }

    public static String getImsi(Context context) {
        try {
            return getInstance(context).manager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getImei(Context context) {
        try {
            return getInstance(context).manager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getPhoneNumber(Context context) {
        try {
            return getInstance(context).manager.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The SIM's state at the time it was asked.
     */
    public static class SimInfo {
        private final int simStateIndex;

        SimInfo(int simStateIndex) {
            this.simStateIndex = simStateIndex;
        }

        public int getSimStateIndex() {
            return simStateIndex;
        }
    }
}
