/*
 * Sends a result byte, a one-byte id and a width-16 name in an 18-byte body. The result byte is 0
 * until setFlag sets it to 1 for true or 2 for false, and getType reports that byte.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class DeviceIdMessage extends BasePacket {
    private int state;
    private int id;
    private String name;
    private ServiceRequest header;

    public DeviceIdMessage(int id, String name, ServiceRequest header) {
        super();
        // The id is sent in one byte.
        this.id = id;
        this.name = name;
        this.header = header;
    }

    @Override
    public void setFlag(boolean res) {
        this.state = (res ? 1 : 2);
    }

    @Override
    public ServiceRequest getHeader() {
        return this.header;
    }

    @Override
    public int getType() {
        return state;
    }

    @Override
    public void writeBody(BinaryWriter writer) {
        writer.writeInt(state, 1);
        writer.writeInt(id, 1);
        writer.writeString(name, 16);
    }

    @Override
    public int getBodyLength() {
        // 1 + 1 + 16 = 18.
        return 18;
    }

}
