/*
 * Sends a single width-50 title field with no result flag; setFlag does nothing and getType
 * returns -1.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class TitleMessage extends BasePacket {
    private String title;
    private ServiceRequest header;

    /**
     * Leaves title and header null, so getHeader then returns null.
     */
    public TitleMessage() {

    }

    public TitleMessage(String title, ServiceRequest header) {
        this.title = title;
        this.header = header;
    }


    @Override
    public int getBodyLength() {
        // Matches the one width-50 field in writeBody.
        return 50;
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
        writer.writeString(title, 50);
    }
}
