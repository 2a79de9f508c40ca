/*
 * Wraps a single command code as a 1-byte body alongside the given request header. It has no
 * result flag: setFlag ignores its argument and getType returns -1.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class CommandMessage extends BasePacket {
    private int code;
    private ServiceRequest header;

    public CommandMessage(int code, ServiceRequest header) {
        super();
        this.code = code;
        this.header = header;
    }

    @Override
    public void setFlag(boolean res) {
    }

    @Override
    public ServiceRequest getHeader() {
        return this.header;
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public void writeBody(BinaryWriter writer) {
        // The code is written with width 1, matching the body length of 1.
        writer.writeInt(code, 1);
    }

    @Override
    public int getBodyLength() {
        return 1;
    }
}
