package com.quamevia.cloud.push;

/**
 * The push client's identity of this phone: the SIM's IMSI, the IMEI and the phone's own number,
 * which the push service registers with.
 */
public class PushManager {

    private static PushManager instance;

    private String imsi;
    private String imei;
    private String phone;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void bindImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void bindPhone(String phone) {
        this.phone = phone;
    }
}
