/*
 * Sends one width-50 content field under the given header, with no result flag: setFlag does
 * nothing and getType returns -1.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class NoteMessage extends BasePacket {
    private String content;
    private ServiceRequest header;

    public NoteMessage(String content, ServiceRequest header) {
        this.content = content;
        this.header = header;
    }

    @Override
    public int getBodyLength() {
        switch (header.command) {
            // Every request's length matches the width-50 field writeBody writes.
            case CARE_ANTIHARASSMENT_LIST_INQUIRE:
                return 50;
            default:
                return 50;
        }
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
        // The switch has only a default branch, so content is written at width 50 for every
        // command. A null header throws at header.command before anything is written.
        switch (header.command) {
            default:
                writer.writeString(content, 50);
                break;
        }
    }
}
