/*
 * Writes the result byte, enable byte, a two-byte interval and two eight-byte doubles, 20 bytes in
 * all. Only enable and interval come from the caller; low and high keep their initial values.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class TemperatureMessage extends BasePacket {
    private int state;
    private int enable;
    private int interval;
    private ServiceRequest header;

    /**
     * Neither bound has a setter or a constructor parameter, so every packet of this class sends
     * 36 and 37.3.
     */
    private double low = 36;
    private double high = 37.3;

    public TemperatureMessage(int enable, int interval, ServiceRequest header) {
        super();
        this.enable = enable;
        this.interval = interval;
        this.header = header;
    }

    @Override
    public int getBodyLength() {
        // 1 + 1 + 2 + 8 + 8 = 20.
        return 20;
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
        writer.writeInt(interval, 2);
        writer.writeDouble(low, 8);
        writer.writeDouble(high, 8);
    }

}
