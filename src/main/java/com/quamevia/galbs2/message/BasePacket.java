/*
 * Sets the common layout for outgoing packets. getWriter allocates a buffer of the 201-byte header
 * plus the subclass body length, writes the header from getHeader's ServiceRequest, and then
 * writes the subclass body. Subclasses supply getBodyLength, writeBody and the header, and
 * getBodyLength must match what writeBody writes.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;
import com.quamevia.galbs2.utils.TextCodec;

/**
 * 数据包基类
 */
public abstract class BasePacket implements Packable {

	
	public abstract int getBodyLength();

	
	/**
	 *获取包长度
	 * 
	 * @return 包的长度
	 */
	public int getTotalLength() {
		// The widths in writeHeader add up to 201: 1+1+4+14+16+11+16+11+14+16+4+11+4, then seven
		// single bytes, then 32, then two single bytes, then 37.
		return 201 + getBodyLength();
	}

	protected void writeHeader(BinaryWriter writer) {
        ServiceRequest header = getHeader();
        writer.writeInt(header.type.getCode(), 1);
        writer.writeInt(header.subType.getCode(), 1);
        writer.writeInt(header.command.getCode(), 4);
        writer.writeString(header.getSourceId(), 14);
        writer.writeBytes(header.getSignature(), 16);
        // The phone is passed through TextCodec and written as bytes, while the other text fields
        // are written as strings.
        byte[] phone = TextCodec.encode(header.phone);
        writer.writeBytes(phone,11);
        writer.writeString(header.imei, 16);
        writer.writeString(header.mobile, 11);
        writer.writeString(header.code, 14);
        writer.writeString(header.token, 16);
        writer.writeInt(header.timestamp, 4);
        writer.writeString(header.contact, 11);
        // The literal values 8, 0 and 1 in this run are written as they stand at their fixed
        // positions; the final 37 bytes are zeros.
        writer.writeInt(8, 4);
        writer.writeInt(header.version, 1);
        writer.writeInt(0, 1);
        writer.writeInt(header.language, 1);
        writer.writeInt(1, 1);
        writer.writeInt(1, 1);
        writer.writeInt(0, 1);
        writer.writeInt(header.reserved, 1);
        writer.writeString(header.digest, 32);
        writer.writeInt(1, 1);
        writer.writeInt(header.checksum, 1);
        writer.writeBytes(new byte[37], 37);
    }
	
	@Override
    public BinaryWriter getWriter() {
        // The buffer is sized by getTotalLength, so header plus body must fill exactly that many
        // bytes.
        byte[] data = new byte[getTotalLength()];
        BinaryWriter writer = new BinaryWriter(data);

        // 写入头部
        writeHeader(writer);

        // 写入内容
        writeBody(writer);

        return writer;
    }
	
	/**
     * 写入数据包体
     * 
     * @param writer
     *            二进制流写入器
     */
    public abstract void writeBody(BinaryWriter writer);

}
