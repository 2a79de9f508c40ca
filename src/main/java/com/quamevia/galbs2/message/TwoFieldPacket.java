/*
 * Sends two strings, an id and a name, each in a fixed 19-byte field, for a 38-byte body and 239
 * bytes in total.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class TwoFieldPacket extends BasePacket{
    private String id;
    private String name;
    private ServiceRequest info;

    /**
     * Leaves id, name and info null; the header that getWriter writes comes only from the
     * three-argument form.
     */
    public TwoFieldPacket() {

    }
    public TwoFieldPacket(String id, String name,ServiceRequest info) {
        this.id = id;
        this.name = name;
        this.info = info;
    }

    @Override
    public void setFlag(boolean flag) {

    }

    @Override
    public void writeBody(BinaryWriter writer) {
        writer.writeString(id, 19);
        writer.writeString(name, 19);
    }

    /* Get data length
	 * 
	 * @see BasePacket#getBodyLength()
	 */
    @Override
    public int getBodyLength() {
        return 19 + 19;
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
