package com.quamevia.galbs2.dao;

import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.io.Serializable;

public class PushMsg implements Serializable {
     
	/**
	 * 推送的消息
	 */
	private static final long serialVersionUID = 3512912326457789129L;
	//Fields
	private int msgId;
	private int reqType;
	private String operation;
	private boolean isProcessed;
	private Long id;
	
	// Constructors
	/** default constructor */
	public PushMsg() {
	}

	/**
	 * Leaves id null and starts isProcessed as false. Only the CommandType's int code is kept, so
	 * reqType must not be null here.
	 */
	public PushMsg(int msgId, String operation, CommandType reqType) {
		super();
		this.msgId = msgId;
		this.operation = operation;
		this.reqType = reqType.getCode();
		this.isProcessed=false;
	}
	/** minimal constructor */
	public PushMsg(Long id) {
		this.id = id;
	}

	/** full constructor */
	public PushMsg(Long id, int msgId, int reqType, String operation,
			boolean isProcessed) {
		super();
		this.id = id;
		this.msgId = msgId;
		this.reqType = reqType;
		this.operation = operation;
		this.isProcessed = isProcessed;
	}
	
	public Long getId() {
		return id;
	}
	public boolean getIsProcessed() {
		return isProcessed;
	}
	public int getMsgId() {
		return msgId;
	}
	public String getOperation() {
		return operation;
	}
	
	/// int to CommandType
	public CommandType getRequestType() {
		return CommandType.fromCode(reqType);
	}
	public int getReqType() {
		return reqType;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setIsProcessed(boolean isProcessed) {
		this.isProcessed = isProcessed;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	
	
	public void setReqType(int reqType) {
		this.reqType = reqType;
	}


	
	
}
