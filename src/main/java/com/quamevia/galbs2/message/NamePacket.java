/*
 * Sends a status byte and a name in a fixed 50-byte field: 51 body bytes, 252 in total. setFlag
 * sets status 1 for true or 2 for false, getType returns it, and it stays 0 if setFlag is never
 * called.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class NamePacket extends BasePacket {
	private int status;
    private String name=null;
    private ServiceRequest info = null;

    public NamePacket(String name,ServiceRequest info){
        this.name = name;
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
		writer.writeString(name, 50);
	}

	/* Get data length
	 * 
	 * @see BasePacket#getBodyLength()
	 */
	@Override
	public int getBodyLength() {
		return 1 + 50;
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
