/*
 * Sends the setFlag result, the enable value and the interval, one byte each. The result byte is 0
 * until setFlag runs, and getType returns that byte, not enable.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

/**
 * Three-byte reply: result byte, the switch (1 on), then the interval.
 */
public class ValueMessage extends BasePacket {
    private int state;
    private int enable;
    private int interval;
    private ServiceRequest header;

    public ValueMessage(int enable, int interval, ServiceRequest header) {
        super();
        this.enable = enable;
        this.interval = interval;
        this.header = header;
    }

    @Override
    public void setFlag(boolean res) {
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
        writer.writeInt(enable, 1);
        // The interval gets one byte here, and the 3-byte body length depends on that width.
        writer.writeInt(interval, 1);
    }

    @Override
    public int getBodyLength() {
        return 3;
    }
}
