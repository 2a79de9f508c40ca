/*
 * Builds a text packet. The body is type, mode and kind as single bytes, then the text's UTF-8
 * length in 4 bytes and the text itself. In mode 2 an extra-text length and the extra text follow.
 * Both lengths are fixed in the constructor, so they describe the strings as given there.
 */
package com.quamevia.galbs2.message;

import android.text.TextUtils;

import com.quamevia.commons.io.BinaryWriter;

import java.nio.charset.StandardCharsets;

/**
 * 文字类数据包
 * 
 */
public class MessagePacket extends BasePacket {
	
	private int textLength;
	private int extraLength;
	private int type;
	private int mode;
	private int kind;
	private String text;
	private String extraText;
	private ServiceRequest info = null;

	/**
	 * 文字类数据包
	 * 
	 * @param type
	 *            类型
	 * @param mode
	 *            模式
	 * @param kind 种类
	 * @param text 文字
	 * @param info 请求信息
	 */
	public MessagePacket(int type,int mode,int kind, String text,  String extraText, ServiceRequest info) {
		this.type = type;
		this.mode = mode;
		this.kind = kind;
		this.text = text;
		// Counts UTF-8 bytes, so "你好" gives 6 while "hi" gives 2.
		this.textLength = text.getBytes(StandardCharsets.UTF_8).length;
		this.extraText = extraText;
		
		if (!TextUtils.isEmpty(extraText)) {
			// Measured with the platform default charset; it stays 0 for null or empty extraText.
			extraLength = extraText.getBytes().length;
		}
		this.info = info;
	}

	@Override
	public void setFlag(boolean flag) {
		// doesn't need to do anything
	}

	/* Write body data
	 *
	 * @see BasePacket#writeBody(BinaryWriter)
	 */
	@Override
	public void writeBody(BinaryWriter writer) {
		writer.writeInt(type, 1);
		writer.writeInt(mode, 1);
		writer.writeInt(kind, 1);
		writer.writeInt(textLength, 4);
		writer.writeString(text, textLength);
		// In mode 2 the 4-byte extra length is always written, even when it is 0, but the extra
		// text only when it is non-empty.
		if (2 == mode) {
			writer.writeInt(extraLength, 4);
			if (extraLength != 0 && extraText != null) {
				writer.writeString(extraText, extraLength);
			}
		}
	}

	/* Get data length
	 * 
	 * @see BasePacket#getBodyLength()
	 */
	@Override
	public int getBodyLength() {
		// For example, text "hi" in mode 1 gives 7 + 2 = 9 bytes, and mode 2 with extra "abc"
		// gives 7 + 2 + 4 + 3 = 16.
		if (2 == mode)//1+1+1+4+textLength+4+extraLength
			return 7 + textLength + 4 + extraLength;

		return 1 + 1 + 1 + 4 + textLength;
	}

	@Override
	public ServiceRequest getHeader() {
		return info;
	}

	@Override
	public int getType() {
		return -1;
	}

}
