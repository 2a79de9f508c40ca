/*
 * Carries an encoded text payload with counters. The body is status, the single flag, a 2-byte
 * length, the encoded bytes, and then count, start and end as 4-byte values. status stays 0 until
 * setFlag sets it to 1 for true or 2 for false, and getType returns it.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;
import com.quamevia.commons.io.ByteEncoder;

public class DataPacket extends BasePacket{
	private int status;
	private byte[] data;
	private ServiceRequest info = null;
	private int flag;
	private int count;

	private int startIndex;
	private int endIndex;


	public DataPacket(boolean single,String data, int count, int start, int end, ServiceRequest info) {
		this.flag = (single ? 1 : 0);
		// The string's default-charset bytes go through ByteEncoder, and the encoded length is
		// what the 2-byte length field carries.
		this.data = ByteEncoder.encode(data.getBytes());
		this.count = count;
		this.startIndex = start;
		this.endIndex = end;
		this.info = info;
	}

	@Override
	public void setFlag(boolean flag) {
		status = flag
				? 1
				: 2;
	}


	/* Write body data 
	 * 
	 * @see BasePacket#writeBody(BinaryWriter)
	 */
	@Override
	public void writeBody(BinaryWriter writer) {
		writer.writeInt(status, 1);
		writer.writeInt(flag, 1);
		writer.writeInt(data.length, 2);
		writer.writeBytes(data, data.length);
		writer.writeInt(count, 4);
		writer.writeInt(startIndex, 4);
		writer.writeInt(endIndex, 4);
	}

	/* Get data length
	 * 
	 * @see BasePacket#getBodyLength()
	 */
	@Override
	public int getBodyLength() {
		// 16 fixed bytes plus the payload, so a 10-byte encoded payload gives a 26-byte body and
		// 227 bytes in total.
		return 1 + 1 + 2 + data.length + 4 + 4 + 4;
	}

	@Override
	public ServiceRequest getHeader() {
		return info;
	}

	/* Get packet's type
	 * 
	 * @see Packable#getType()
	 */
	@Override
	public int getType() {
		return status;
	}
}
