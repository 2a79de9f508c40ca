/*
 * Holds one recorded position (coordinates, a location text, a time and a location type) that
 * TrackDao stores in the TRACK table. compareTo orders tracks by createTime in reverse, so sorting
 * a list puts later times first. getFormatDate renders that time as text.
 */
package com.quamevia.galbs2.dao;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A position of the watch. Sorting a list of these puts the latest createTime first.
 */
public class Track implements Serializable, Comparable<Track> {

	private static final long serialVersionUID = 1L;
	private Long id;
	private double lat;
	private double lon;
	private String location;
	private Date createTime;
	private int locationType;

	public Track() {
	}

	public Track(Long id, double lat, double lon, String location, Date createTime) {
		this.id = id;
		this.lat = lat;
		this.lon = lon;
		this.location = location;
		this.createTime = createTime;
	}

	/**
	 * Compares the other track's date to this one, which reverses the usual order. If this track
	 * is older, the result is positive and it sorts after the newer one. If either time is null,
	 * the result is 0 and the two are treated as equal.
	 */
	public int compareTo(Track track) {
		Date date2 = track.getCreateTime();
		if (createTime == null || date2 == null)
			return 0;
		return date2.compareTo(createTime);
	}

	/** createTime as "yyyy-MM-dd HH:mm:ss". */
	public String getFormatDate() {
		// Builds a new formatter on each call, using the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createTime);
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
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
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public int getLocationType() {
		return locationType;
	}
	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}
}
