/*
 * Holds one alarm message as a serializable record: a message id, a numeric response type, a
 * timestamp, the sender, the text, a notify type and a read flag. Sorting a list of these puts the
 * newest date first. The response type is stored as a plain int, and respType() turns it into a
 * CommandType when it is needed.
 */
package com.quamevia.galbs2.dao;

import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.io.Serializable;
import java.util.Date;

public class AlarmMsg implements Serializable,
		Comparable<AlarmMsg> {

	/**
	 * 警告消息
	 */
	private static final long serialVersionUID = -4179517183067256203L;
	//Fields
	private Long id;
	private int msgId;
	private int respType;
	private Date date;
	private String sender;
	private String respMsg;
	private int notifyType;
	private boolean isRead;
	
	// Constructors
	/** default constructor */
	public AlarmMsg() {
	}

	/** minimal constructor */
	public AlarmMsg(Long id) {
		this.id = id;
	}

	/** full constructor */
	public AlarmMsg(Long id,int msgId, int respType, Date date, String sender,
			String respMsg, int notifyType, boolean isRead) {
		super();
		this.id = id;
		this.msgId = msgId;
		this.respType = respType;
		this.date = date;
		this.sender = sender;
		this.respMsg = respMsg;
		this.notifyType = notifyType;
		this.isRead = isRead;
	}
	/**
	 * Leaves id null. The parameter order differs from the full constructor: date comes first, and
	 * respType comes after respMsg, so two int arguments can be swapped without any compile error.
	 */
	public AlarmMsg(Date date, int msgId, String sender, String respMsg,
			int respType, int notifyType, boolean isRead) {
		this.date = date;
		this.msgId = msgId;
		this.sender = sender;
		this.respMsg = respMsg;
		this.respType = respType;
		this.notifyType = notifyType;
		this.isRead = isRead;
	}
	
	/**
	 * Orders by date, newest first, because the comparison runs from the other message's date to
	 * this one. Example: this at 10:00 and msg at 11:00 gives a positive result, so this message
	 * sorts after msg.
	 */
	public int compareTo(AlarmMsg msg) {				
		Date date2=msg.getDate();
		// A missing date on either side counts as equal, so messages without dates keep no defined
		// place relative to the dated ones.
		if(date==null||date2==null)
			return 0;
		return date2.compareTo(this.date);
	}
	public Date getDate() {
		return date;
	}

	public Long getId() {
		return id;
	}
	public boolean getIsRead() {
		return isRead;
	}
	public int getMsgId() {
		return msgId;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public String getRespMsg() {
		return respMsg;
	}
	/**
	 *int to CommandType
	 * @return
	 */
	public CommandType respType(){
		// Converts the stored int code through CommandType.fromCode, while getRespType still
		// returns the raw int.
		return CommandType.fromCode(respType);
	}
	public int getRespType() {
		return respType;
	}
	public String getSender() {
		return sender;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}
	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}
	public void setRespType(int respType) {
		this.respType = respType;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	@Override
	public String toString() {
		return "AlarmMsg [id=" + id + ", msgId=" + msgId + ", respType="
				+ respType + ", date=" + date + ", sender=" + sender
				+ ", respMsg=" + respMsg + ", notifyType=" + notifyType
				+ ", isRead=" + isRead + "]";
	}
	
	
}
