package com.quamevia.galbs2.entity;

/**
 * The VOICE_TALK push: a chat message (text, or a voice file to fetch) from a watch or a member
 * of the chat group.
 */
public class TalkResp extends CommonPushResp {

	public enum SpeakPushType {
		GA_MSG, GA_VOICE
	}

	/**
	 * 0 a text message, 1 a voice message.
	 */
	private int speakType;
	private String nickName;
	/**
	 * The chat: 0 with the watch, 1 private, 2 the group.
	 */
	private int msgType;
	private String bIMSI;
	private String content;
	private int recodeLen;
	private String downFile;
	/**
	 * The receiver: a phone, or the group id of a group message.
	 */
	private String revice;

	public SpeakPushType speakType() {
		return speakType == 1 ? SpeakPushType.GA_VOICE : SpeakPushType.GA_MSG;
	}

	public String getNickName() {
		return nickName;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getbIMSI() {
		return bIMSI;
	}

	public String getContent() {
		return content;
	}

	public int getRecodeLen() {
		return recodeLen;
	}

	public String getDownFile() {
		return downFile;
	}

	public String getRevice() {
		return revice;
	}
}
