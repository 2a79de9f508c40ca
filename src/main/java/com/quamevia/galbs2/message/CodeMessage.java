/*
 * Packet whose 4-byte body is two width-2 text fields, category then code. It carries no result
 * flag, so setFlag does nothing and getType returns -1.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class CodeMessage extends BasePacket {
    private ServiceRequest header;
    private String category;
    private String code;

    public CodeMessage(ServiceRequest header, String category, String code) {
        this.header = header;
        this.category = category;
        this.code = code;
    }

    @Override
    public int getBodyLength() {
        // The two width-2 fields written by writeBody give 4, so change both together.
        return 4;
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
        // category and code, each with width 2.
        writer.writeString(category, 2);
        writer.writeString(code, 2);
    }
}
