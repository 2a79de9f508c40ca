/*
 * Lays out a type byte followed by name and phone at width 19 each, 39 bytes in total. With no
 * result flag, setFlag does nothing and getType returns -1.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class RecordMessage extends BasePacket {
    private int type;
    private String name;
    private String phone;
    private ServiceRequest header;

    public RecordMessage(int type, String name, String phone, ServiceRequest header) {
        super();
        this.type = type;
        this.name = name;
        this.phone = phone;
        this.header = header;
    }

    @Override
    public int getBodyLength() {
        // 1 + 19 + 19 = 39; a width changed in writeBody must be changed here too.
        return 39;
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
        writer.writeInt(type, 1);
        writer.writeString(name, 19);
        writer.writeString(phone, 19);
    }
}
