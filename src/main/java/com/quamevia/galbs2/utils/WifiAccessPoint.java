package com.quamevia.galbs2.utils;

/**
 * One network the watch sees. Sorted by signal, the strongest first.
 */
public class WifiAccessPoint implements Comparable<WifiAccessPoint> {
    private String ssid;
    private String mac;
    private int signalIntensity;
    /**
     * 0 for an open network.
     */
    private int encrypt;
    /**
     * 1 while the watch is on this network.
     */
    private int connectState;
    /**
     * 1 once the watch has joined it, so it needs no password again.
     */
    private int connectWifi;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getSignalIntensity() {
        return signalIntensity;
    }

    public void setSignalIntensity(int signalIntensity) {
        this.signalIntensity = signalIntensity;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public int getConnectWifi() {
        return connectWifi;
    }

    public void setConnectWifi(int connectWifi) {
        this.connectWifi = connectWifi;
    }

    @Override
    public int compareTo(WifiAccessPoint another) {
        return another.signalIntensity - signalIntensity;
    }
}
