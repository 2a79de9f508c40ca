package com.quamevia.galbs2.entity;

/**
 * The push of an alarm the watch raised (SOS, fall, low battery, blood pressure, temperature,
 * sleep, call reminder): its text.
 */
public class CareAlarmResp extends CommonPushResp {

	private String respMsg;

	public String getRespMsg() {
		return respMsg;
	}
}
