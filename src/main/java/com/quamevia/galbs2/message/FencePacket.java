package com.quamevia.galbs2.message;

import com.quamevia.commons.util.BinaryWriter;
import com.quamevia.galbs2.dao.EleFence;

public class FencePacket extends BasePacket {
	private int status;
	private EleFence fence = null;
	private ServiceRequest info = null;
    private boolean enabled=true;
	public FencePacket(EleFence fence,ServiceRequest info) {
		this.fence = fence;
		this.info = info;
	}

	public FencePacket(Boolean enabled,EleFence fence,ServiceRequest info) {
		this.enabled = enabled;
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
		writer.writeNumber(status, 1);
		writer.writeNumber(fence.getFenceType(), 1);
		writer.writeNumber(fence.getAlertType(), 1);
		writer.writeNumber(fence.getAlertTime(), 4);
		writer.writeString(fence.getTitle(), 50);
		writer.writeNumber(fence.getLon(), 8);
		writer.writeNumber(fence.getLat(), 8);
		writer.writeNumber(fence.getRadius(), 4);
	}

	/* Get data length
	 * 
	 * @see BasePacket#getBodyLength()
	 */
	@Override
	public int getBodyLength() {
		return 1 + 1 + 1 + 4 + 50 + 8 + 8 + 4;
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
