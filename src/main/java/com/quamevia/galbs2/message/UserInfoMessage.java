/*
 * Writes a result byte, a type byte and two width-16 text fields, info then value, as a 34-byte
 * body. The result byte is 0 until setFlag sets 1 for true or 2 for false, and getType returns it.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class UserInfoMessage extends BasePacket {
    private int state;
    private ServiceRequest header;
    private int type;
    private String info;
    private String value;

    public UserInfoMessage(ServiceRequest header, int type, String info, String value) {
        super();
        this.header = header;
        this.type = type;
        this.info = info;
        this.value = value;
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
        // info and value, each with width 16.
        writer.writeString(info, 16);
        writer.writeString(value, 16);
    }

    @Override
    public int getBodyLength() {
        // 1 + 1 + 16 + 16 = 34.
        return 34;
    }
}
