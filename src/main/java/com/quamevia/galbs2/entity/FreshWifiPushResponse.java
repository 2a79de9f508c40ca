/*
 * Extends the common push reply with a command list string and a list of Wi-Fi entries, one nested
 * bean per network.
 */
package com.quamevia.galbs2.entity;

import java.util.List;

/**
 * 刷新WiFi列表
 */
public class FreshWifiPushResponse extends CommonPushResp {

    public String cmdList;
    public List<WifiListBean> wifiList;

    /**
     * Each entry has public fields only: the network names, a signal value, and several int flags
     * and counters.
     */
    public static class WifiListBean {
        public String ssid;
        public String mac;
        public int signalIntensity;
        public int isEncrypt;
        public int pwdCount;
        public int isConnectWIFI;
        public String password;
        public int isConnect;


    }
}
