/*
 * Two-byte body of state then mode. The constructor supplies the state, and a later setFlag
 * replaces it with 1 for true or 2 for false; getType returns whichever value is current.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class PairingStatusMessage extends BasePacket {
    private ServiceRequest header;
    private int state;
    private int mode;

    public PairingStatusMessage(ServiceRequest header, int state, int mode) {
        super();
        this.state = state;
        this.mode = mode;
        this.header = header;
    }

    @Override
    public int getBodyLength() {
        // 1 byte of state + 1 byte of mode.
        return 2;
    }

    @Override
    public void setFlag(boolean res) {
        state = res ? 1 : 2;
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
