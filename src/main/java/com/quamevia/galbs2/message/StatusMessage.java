/*
 * Two-byte body: the result byte from setFlag (0 before any call, then 1 for true or 2 for false),
 * followed by the status byte.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class StatusMessage extends BasePacket {
    private int state;
    private int status;
    private ServiceRequest header;

    public StatusMessage(int status, ServiceRequest header) {
        super();
        this.status = status;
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
        // Returns the result byte, not the status.
        return state;
    }

    @Override
    public void writeBody(BinaryWriter writer) {
        writer.writeInt(state, 1);
        writer.writeInt(status, 1);
    }

    @Override
    public int getBodyLength() {
        // 1 result byte + 1 status byte.
        return 2;
    }
}
