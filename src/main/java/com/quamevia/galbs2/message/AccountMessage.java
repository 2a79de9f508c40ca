/*
 * Builds a 64-byte body of a result byte, three fixed-width text fields (number, sku, emei) and a
 * level byte. The result byte starts at 0 and setFlag turns it into 1 or 2; getType returns that
 * byte.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class AccountMessage extends BasePacket {
    private int state;
    private String number;
    private String sku;
    private String emei;
    private int level;
    private ServiceRequest header;

    public AccountMessage(String number, String sku, String emei, int level, ServiceRequest header) {
        super();
        this.number = number;
        this.sku = sku;
        this.emei = emei;
        this.level = level;
        this.header = header;
    }

    @Override
    public void setFlag(boolean res) {
        // True maps to 1 and false to 2, so a 0 here means setFlag has not been called.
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
        writer.writeString(number, 16);
        writer.writeString(sku, 30);
        writer.writeString(emei, 16);
        writer.writeInt(level, 1);
    }

    @Override
    public int getBodyLength() {
        // 1 + 16 + 30 + 16 + 1 = 64, matching the widths in writeBody.
        return 64;
    }
}
