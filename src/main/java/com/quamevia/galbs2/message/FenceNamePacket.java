/*
 * Sends the FencePacket fence layout followed by a 50-byte name. The body is status, fence type,
 * alert type, alert time, the 50-byte title, longitude and latitude as 8-byte doubles, the radius,
 * and then the name. setFlag chooses status 1 or 2, and getType reports the same value.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;
import com.quamevia.galbs2.dao.EleFence;

public class FenceNamePacket extends BasePacket {
	private int status;
	//是否启用
	private boolean  enabled= true;
	private EleFence fence=null;
	private String name=null;
	private ServiceRequest info = null;

	public FenceNamePacket(Boolean enabled,String name,EleFence fence,ServiceRequest info) {
		this.name = name;
		this.fence = fence;
		this.enabled = enabled;
		this.info = info;
	}
	public FenceNamePacket(String name,EleFence fence,ServiceRequest info) {
		this.name = name;
		this.fence = fence;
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
		// status is 0 when setFlag has not been called.
		writer.writeInt(status, 1);
        writer.writeInt(fence.getFenceType(), 1);
        writer.writeInt(fence.getAlertType(), 1);
        writer.writeInt(fence.getAlertTime(), 4);
        writer.writeString(fence.getTitle(), 50);
        writer.writeDouble(fence.getLon(), 8);
        writer.writeDouble(fence.getLat(), 8);
        writer.writeInt(fence.getRadius(), 4);
        writer.writeString(name, 50);
    }

	/* Get data length
	 * 
	 * @see BasePacket#getBodyLength()
	 */
	@Override
	public int getBodyLength() {
		// These widths add up to 127 body bytes, or 328 with the header.
		return 1 + 1 + 1 + 4 + 50 + 8 + 8 + 4 + 50;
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
