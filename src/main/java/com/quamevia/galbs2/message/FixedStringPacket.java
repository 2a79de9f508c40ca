/*
 * Sends one string in a fixed 32-byte field after the standard header, 233 bytes in all. It has no
 * status, so setFlag does nothing and getType is -1.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class FixedStringPacket extends BasePacket{
    private String text;
    private ServiceRequest info;

    public FixedStringPacket(String text,ServiceRequest info) {
        this.text = text;
        this.info = info;
    }


    @Override
    public void setFlag(boolean flag) {

    }

    @Override
    public void writeBody(BinaryWriter writer) {
        writer.writeString(text, 32);
    }

    /* Get data length
     * 
	 * @see BasePacket#getBodyLength()
	 */
    @Override
    public int getBodyLength() {
        return 32;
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
