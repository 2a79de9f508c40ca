package com.quamevia.galbs2.entity;

/**
 * The push of a photo or recording the watch took on request (LOCATION_PHOTO_MINTOR,
 * RECORD_MONITOR): where to fetch the file.
 */
public class RecordingMonitorResp extends CommonPushResp {

	private String downFile;

	public String getDownFile() {
		return downFile;
	}
}
