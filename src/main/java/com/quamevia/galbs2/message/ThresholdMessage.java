package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

/**
 * Threshold reply; only state, the switch and the interval vary, while the six limits always go out as the
 * defaults below.
 */
public class ThresholdMessage extends BasePacket {
    private int state;
    private int enable;
    private int interval;
    /**
     * These defaults are never changed after construction.
     */
    private int highLimit = 90;
    private int warnLimit = 140;
    private int lowLimit = 60;
    private int highAlarm = 90;
    private int lowAlarm = 60;
    private int limit = 100;
    private ServiceRequest header;

    public ThresholdMessage(int enable, int interval, ServiceRequest header) {
        super();
        this.enable = enable;
        this.interval = interval;
        this.header = header;
    }

    @Override
    public int getBodyLength() {
        return 16;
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
        // 1 + 1 for state and switch plus seven 2-byte fields gives 16.
        writer.writeInt(state, 1);
        writer.writeInt(enable, 1);
        // The interval takes 2 bytes here, unlike the 1-byte interval of ValueMessage.
        writer.writeInt(interval, 2);
        writer.writeInt(highLimit, 2);
        writer.writeInt(warnLimit, 2);
        writer.writeInt(lowLimit, 2);
        writer.writeInt(highAlarm, 2);
        writer.writeInt(lowAlarm, 2);
        writer.writeInt(limit, 2);
    }
}
