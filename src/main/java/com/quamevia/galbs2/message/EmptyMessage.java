/*
 * Packet with a header only: the body is 0 bytes, writeBody writes nothing, setFlag is ignored and
 * getType returns -1.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class EmptyMessage extends BasePacket {

    private ServiceRequest header;

    public EmptyMessage(ServiceRequest header) {
        this.header = header;
    }

    @Override
    public int getBodyLength() {
        // Zero matches the empty writeBody; any field added there must be counted here.
        return 0;
    }

    @Override
    public void setFlag(boolean res) {

    }

    @Override
    public ServiceRequest getHeader() {
        return header;
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public void writeBody(BinaryWriter writer) {

    }
}
