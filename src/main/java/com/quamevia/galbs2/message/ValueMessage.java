package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

/**
 * Three-byte reply: result byte, value, then type.
 */
public class ValueMessage extends BasePacket {
    private int state;
    private int value;
    private int type;
    private ServiceRequest header;

    public ValueMessage(int min, int max, ServiceRequest header) {
        super();
        // min becomes value and max becomes type, and they are written in that order.
        this.value = min;
        this.type = max;
        this.header = header;
    }

    @Override
    public void setFlag(boolean res) {
        // true gives 1 and false gives 2; state is 0 until set.
        this.state = (res ? 1 : 2);
    }

    @Override
    public ServiceRequest getHeader() {
        return header;
    }

    @Override
    public int getType() {
        return state;
    }

    @Override
    public void writeBody(BinaryWriter writer) {
        writer.writeInt(state, 1);
        writer.writeInt(value, 1);
        writer.writeInt(type, 1);
    }

    @Override
    public int getBodyLength() {
        // Three 1-byte fields.
        return 3;
    }
}
