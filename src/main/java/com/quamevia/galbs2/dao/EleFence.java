/*
 * Plain entity for one stored electronic fence, mapped to the ELE_FENCE table by EleFenceDao. It
 * holds a title, type and alert codes, an alert time, and the circle's centre and radius, with
 * only getters and setters.
 */
package com.quamevia.galbs2.dao;

/**
 * An electronic fence: a circle of radius metres around lat/lon.
 */
public class EleFence {

	/**
	 * null until the fence is inserted; EleFenceDao then sets it from the new rowid.
	 */
	private Long id;
	private String title;
	private int fenceType;
	private int alertType;
	private int alertTime;
	/**
	 * lat and lon are stored in REAL NOT NULL columns, so an unset coordinate is stored as 0.0.
	 */
	private double lat;
	private double lon;
	private int radius;

	public EleFence() {
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getFenceType() {
		return fenceType;
	}
	public void setFenceType(int fenceType) {
		this.fenceType = fenceType;
	}
	public int getAlertType() {
		return alertType;
	}
	public void setAlertType(int alertType) {
		this.alertType = alertType;
	}
	public int getAlertTime() {
		return alertTime;
	}
	public void setAlertTime(int alertTime) {
		this.alertTime = alertTime;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public int getRadius() {
		return radius;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
}
