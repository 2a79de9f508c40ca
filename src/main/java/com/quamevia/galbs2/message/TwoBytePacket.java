package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class TwoBytePacket extends BasePacket {
	private int first;
	private int second;
	private ServiceRequest info;
	public TwoBytePacket(int first,int second,ServiceRequest info) {
        this.first = first;
		this.second = second;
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
		writer.writeInt(first, 1);
		writer.writeInt(second, 1);
	}


	/* Get data length
	 * 
	 * @see BasePacket#getBodyLength()
	 */
	@Override
	public int getBodyLength() {
		return 1+1;
	}

	/* (non-Javadoc)
	 * @see Packable#getHeader()
	 */
	@Override
	public ServiceRequest getHeader() {
		return info;
	}

	/* (non-Javadoc)
	 * @see Packable#getType()
	 */
	@Override
	public int getType() {
		return -1;
	}

}
