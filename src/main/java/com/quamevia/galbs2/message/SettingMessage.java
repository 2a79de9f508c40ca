package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

/**
 * Setting reply: state, type, min and max.
 */
public class SettingMessage extends BasePacket {
    private ServiceRequest header;
    private int state;
    private int type;
    private int min;
    private int max;

    public SettingMessage(ServiceRequest msg, int state, int type, int min, int max) {
        super();
        this.header = msg;
        // The constructor's state is kept only until setFlag replaces it with 1 or 2.
        this.state = state;
        this.type = type;
        this.min = min;
        this.max = max;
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
        // min takes 2 bytes but max only 1, so 1+1+2+1 = 5.
        writer.writeInt(min, 2);
        writer.writeInt(max, 1);
    }

    @Override
    public int getBodyLength() {
        return 5;
    }
}
