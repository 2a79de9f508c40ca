/*
 * Holds one chat message as a plain mutable record that MsgBeanGroupDao copies field by field to
 * and from MSG_BEAN_GROUP rows. The DAO builds it with the no-argument constructor before filling
 * it from a cursor. Callers use the full constructor, which leaves id null until an insert writes
 * back the assigned key.
 */
package com.quamevia.galbs2.dao;

import java.util.Date;

/**
 * A chat message in group-chat mode. msgType is the chat kind (0 chat, 1 private, 2 group);
 * bIMSI is the IMSI of the watch the chat belongs to.
 */
public class MsgBeanGroup {

	/**
	 * Stored in RCV_TYPE by ordinal, so RECV_TEXT is 0, RECV_VOICE 1 and RECV_LOCATION 2.
	 * Inserting or reordering constants changes what existing rows read back as.
	 */
	public enum RcvMsgType {
		RECV_TEXT, RECV_VOICE, RECV_LOCATION
	}

	/**
	 * Also stored by ordinal, in MSG_STATE: VOICE_UN_DOWNLOAD is 0 and SUCCESS is 1.
	 */
	public enum MsgState {
		VOICE_UN_DOWNLOAD, SUCCESS
	}

	/**
	 * Null before insert; MsgBeanGroupDao.updateKeyAfterInsert then sets it to the row id.
	 */
	private Long id;
	private Date date;
	/**
	 * A primitive, so an unset value is 0, and its column is NOT NULL.
	 */
	private int msgType;
	private RcvMsgType rcvType;
	private MsgState msgState;
	private String nickName;
	private String sender;
	private String content;
	private int recLen;
	private String url;
	private String latLon;
	private boolean isRead;
	private String bIMSI;

	public MsgBeanGroup() {
	}

	/**
	 * Sets every field except id, which stays null so an insert lets the database assign the key.
	 */
	public MsgBeanGroup(Date date, int msgType, RcvMsgType rcvType, MsgState msgState,
			String nickName, String sender, String content, int recLen, String url, String latLon,
			boolean isRead, String bIMSI) {
		this.date = date;
		this.msgType = msgType;
		this.rcvType = rcvType;
		this.msgState = msgState;
		this.nickName = nickName;
		this.sender = sender;
		this.content = content;
		this.recLen = recLen;
		this.url = url;
		this.latLon = latLon;
		this.isRead = isRead;
		this.bIMSI = bIMSI;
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
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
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
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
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
	public String getBIMSI() {
		return bIMSI;
	}
	public void setBIMSI(String bIMSI) {
		this.bIMSI = bIMSI;
	}
}
