package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

/**
 * Timed power on/off of the watch: state, type (1 on, 2 off, 3 set), then the on and off times
 * as "HH:mm".
 */
public class TimeOnOffSetRequest extends BasePacket {
    private ServiceRequest header;
    private int state;
    private int type;
    private String timeOn;
    private String timeOff;

    public TimeOnOffSetRequest(ServiceRequest header, int state, int type, String timeOn, String timeOff) {
        this.header = header;
        this.state = state;
        this.type = type;
        this.timeOn = timeOn;
        this.timeOff = timeOff;
    }

    @Override
    public int getBodyLength() {
        return 1 + 1 + 5 + 5;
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
        writer.writeInt(type, 1);
        writer.writeString(timeOn, 5);
        writer.writeString(timeOff, 5);
    }
}
