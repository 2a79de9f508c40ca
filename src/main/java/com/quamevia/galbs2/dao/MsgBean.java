/*
 * Entity for one received message stored in MSG_BEAN. It records the message's kind (voice,
 * location or text), whether its voice file is still to be downloaded, and the sender, text,
 * recording length, URL and a location string. MsgBeanDao stores both enums by ordinal, so their
 * constant order is part of the stored format.
 */
package com.quamevia.galbs2.dao;

import java.util.Date;

/**
 * A chat message from a watch (non-group chat).
 */
public class MsgBean {

	/**
	 * Stored by ordinal: RECV_VOICE is 0, RECV_LOCATION 1 and RECV_TEXT 2. Reordering or inserting
	 * constants changes what existing rows read back as.
	 */
	public enum RcvMsgType {
		RECV_VOICE, RECV_LOCATION, RECV_TEXT
	}

	/**
	 * Stored by ordinal as well: VOICE_UN_DOWNLOAD is 0 and SUCCESS is 1.
	 */
	public enum MsgState {
		VOICE_UN_DOWNLOAD, SUCCESS
	}

	/**
	 * null until inserted; MsgBeanDao fills it from the rowid.
	 */
	private Long id;
	private Date date;
	private RcvMsgType rcvType;
	private MsgState msgState;
	private String sender;
	private String content;
	private int recLen;
	private String url;
	private String latLon;
	/**
	 * Kept as 0 or 1 in the NOT NULL IS_READ column.
	 */
	private boolean isRead;

	public MsgBean() {
	}

	/**
	 * Leaves id null so that inserting lets SQLite assign the key.
	 */
	public MsgBean(Date date, RcvMsgType rcvType, MsgState msgState, String sender, String content,
			int recLen, String url, String latLon, boolean isRead) {
		this.date = date;
		this.rcvType = rcvType;
		this.msgState = msgState;
		this.sender = sender;
		this.content = content;
		this.recLen = recLen;
		this.url = url;
		this.latLon = latLon;
		this.isRead = isRead;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public RcvMsgType getRcvType() {
		return rcvType;
	}
	public void setRcvType(RcvMsgType rcvType) {
		this.rcvType = rcvType;
	}
	public MsgState getMsgState() {
		return msgState;
	}
	public void setMsgState(MsgState msgState) {
		this.msgState = msgState;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getRecLen() {
		return recLen;
	}
	public void setRecLen(int recLen) {
		this.recLen = recLen;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLatLon() {
		return latLon;
	}
	public void setLatLon(String latLon) {
		this.latLon = latLon;
	}
	public boolean getIsRead() {
		return isRead;
	}
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
