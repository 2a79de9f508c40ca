/*
 * Carries a result byte, a type byte and a width-16 value in 18 bytes. The result byte is set by
 * setFlag (1 for true, 2 for false, 0 before any call) and returned by getType.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class IdMessage extends BasePacket {
    private ServiceRequest header;
    private int state;
    private int type;
    private String value;

    public IdMessage(int type, String value, ServiceRequest header) {
        super();
        this.header = header;
        this.type = type;
        this.value = value;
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
        writer.writeString(value, 16);
    }

    @Override
    public int getBodyLength() {
        // 1 + 1 + 16 = 18, the widths in writeBody.
        return 18;
    }
}
