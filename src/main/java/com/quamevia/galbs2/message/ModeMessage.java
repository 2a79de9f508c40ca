/*
 * Two-byte body: the result byte set by setFlag, which getType also returns, then the mode byte.
 * The result byte is 0 until setFlag runs.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class ModeMessage extends BasePacket {
    private int state;
    private int mode;
    private ServiceRequest header;

    public ModeMessage(int mode, ServiceRequest header) {
        this.mode = mode;
        this.header = header;
    }

    @Override
    public int getBodyLength() {
        // The switch has only a default branch, so every command gets 2. It reads header.command,
        // so a null header throws here.
        switch (header.command) {
            default:
                return 2;
        }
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
        writer.writeInt(mode, 1);
    }
}
