/*
 * Sends the setFlag result byte and a width-50 name, 51 bytes in all; before setFlag runs the
 * result byte is 0.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class NicknameMessage extends BasePacket {
    private int state;
    private String name;
    private ServiceRequest header;

    public NicknameMessage(String name, ServiceRequest header) {
        super();
        this.name = name;
        this.header = header;
    }

    @Override
    public void setFlag(boolean res) {
        // True gives 1 and false gives 2.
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
        writer.writeString(name, 50);
    }


    @Override
    public int getBodyLength() {
        // 1 result byte + 50 for the name.
        return 51;
    }
}
