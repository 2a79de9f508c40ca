package com.quamevia.galbs2.entity;

/**
 * 连接WiFi的结果: the network the watch tried, opStatus 1 when it joined it.
 */
public class ConnectWifiPushResponse extends CommonPushResp {
    private String ssid;
    private String mac;

    public String getSsid() {
        return ssid;
    }

    public String getMac() {
        return mac;
    }
}
