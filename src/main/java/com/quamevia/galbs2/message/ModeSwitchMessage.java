/*
 * Writes a state byte and a mode byte as a 2-byte body. Unlike classes whose result starts at 0,
 * the state comes from the constructor, and setFlag overwrites it with 1 or 2, so whichever runs
 * last wins.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class ModeSwitchMessage extends BasePacket {
    private ServiceRequest header;
    private int state;
    private int mode;

    public ModeSwitchMessage(ServiceRequest header, int state, int mode) {
        super();
        this.header = header;
        this.state = state;
        this.mode = mode;
    }

    @Override
    public int getBodyLength() {
        return 2;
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
        writer.writeInt(mode, 1);
    }
}
