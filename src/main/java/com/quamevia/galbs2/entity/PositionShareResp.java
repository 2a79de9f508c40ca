/*
 * Adds a shared position to the common push reply: longitude and latitude as doubles, a map URL, a
 * position text and an IMSI, each with a plain getter and setter.
 */
package com.quamevia.galbs2.entity;

public class PositionShareResp extends CommonPushResp {
	private double lon;
	private double lat;
	private String posMapUrl;
	private String posInfo;
	private String imsi;

	public String getImsi() {
		return imsi;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getPosInfo() {
		return posInfo;
	}

	public String getPosMapUrl() {
		return posMapUrl;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setPosInfo(String posInfo) {
		this.posInfo = posInfo;
	}

	public void setPosMapUrl(String posMapUrl) {
		this.posMapUrl = posMapUrl;
	}

	/**
	 * Prints only the coordinates, URL and text. The IMSI and the inherited fields are left out.
	 */
	@Override
	public String toString() {
		return "PositionShareResp [lon=" + lon + ", lat=" + lat
				+ ", posMapUrl=" + posMapUrl + ", posInfo=" + posInfo + "]";
	}

}
