package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class StatePacket  extends BasePacket{
    private int value;
    private ServiceRequest info;
    public StatePacket(int value,ServiceRequest info) {
        this.value = value;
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
        writer.writeInt(value, 1);
    }


    /* Get data length
     * 
	 * @see BasePacket#getBodyLength()
	 */
    @Override
    public int getBodyLength() {
        return 1;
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
