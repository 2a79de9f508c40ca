/*
 * Writes the setFlag result, a type byte and a width-16 serial into an 18-byte body. The result
 * byte is 0 until setFlag runs, then 1 for true and 2 for false.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class SerialMessage extends BasePacket {
    private int state;
    private int type;
    private String serial;
    private ServiceRequest header;

    public SerialMessage(int type, String serial, ServiceRequest header) {
        super();
        this.type = type;
        this.serial = serial;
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
        writer.writeInt(type, 1);
        writer.writeString(serial, 16);
    }

    @Override
    public int getBodyLength() {
        // 1 + 1 + 16 = 18, as written by writeBody.
        return 18;
    }
}
