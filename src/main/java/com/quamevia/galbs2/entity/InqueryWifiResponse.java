/*
 * Holds a queried Wi-Fi list. Each entry has the network's names, an IMSI, flags, a password and a
 * signal value, with getters on every field.
 */
package com.quamevia.galbs2.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InqueryWifiResponse extends CommonResponse
{

	public static class WifiList {
		public String mac;
		public String ssid;
		public int isEncrypt;
		public String password;
		public int isConnect;
		public int isConnectWIFI;
		public int signalIntensity;
		public String IMSI;
		public int getIsConnect() {
			return isConnect;
		}
		public int getIsConnectWIFI() {
			return isConnectWIFI;
		}
		public int getIsEncrypt() {
			return isEncrypt;
		}
		public String getMac() {
			return mac;
		}
		public String getPassword() {
			return password;
		}
		public int getSignalIntensity() {
			return signalIntensity;
		}
		public String getSsid() {
			return ssid;
		}
		public String getIMSI() {
			return IMSI;
		}
	}
	
	/**
	 * Gson fills this list from the JSON key "items", so the field name itself does not appear in
	 * the reply.
	 */
	@SerializedName("items")
	public List<WifiList> wifiLists;

	public List<WifiList> getWifiLists() {
		return wifiLists;
	}
	
}
