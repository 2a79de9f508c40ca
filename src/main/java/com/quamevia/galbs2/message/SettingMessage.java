/*
 * Builds a 5-byte body from a state byte, an enable byte, a two-byte interval and an alarm-type
 * byte. The state is set by the constructor and can be replaced by setFlag with 1 or 2; getType
 * returns the current state.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

/**
 * Sedentary setting: state, the switch, the interval and the alarm type.
 */
public class SettingMessage extends BasePacket {
    private ServiceRequest header;
    private int state;
    private int enable;
    private int interval;
    private int alarmType;

    public SettingMessage(ServiceRequest header, int state, int enable, int interval, int alarmType) {
        super();
        this.header = header;
        this.state = state;
        this.enable = enable;
        this.interval = interval;
        this.alarmType = alarmType;
    }

    @Override
    public void setFlag(boolean res) {
        // This overwrites the constructor's state, so call setFlag only when the result should
        // replace it.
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
        // The interval takes 2 bytes but the alarm type only 1, so 1+1+2+1 = 5.
        writer.writeInt(interval, 2);
        writer.writeInt(alarmType, 1);
    }

    @Override
    public int getBodyLength() {
        return 5;
    }
}
