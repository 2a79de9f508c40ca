package com.quamevia.galbs2.entity;

/**
 * The push of the watch leaving or entering an electronic fence: its text.
 */
public class EletronicFenceAlarmResp extends CommonPushResp {

	private String content;

	public String getContent() {
		return content;
	}
}
