/*
 * Adds a batPat value and a message id to the common response, and both appear in toString.
 */
package com.quamevia.galbs2.entity;

public class FreshWifiResponse extends CommonResponse {
	private int batPat;

	/**
	 * Package-private without a modifier, but it is read and written through the public getter and
	 * setter.
	 */
	int msgId;
	public int getBatPat() {
		return batPat;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setBatPat(int batPat) {
		this.batPat = batPat;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	@Override
	public String toString() {
		return "FreshWifiResponse{" +
				"msgId=" + msgId +
				", batPat=" + batPat +
				'}';
	}
}
