/*
 * Serializes a profile entry into a fixed 128-byte body: a result byte, an index, label and hint
 * text, a one-byte min, unit text, one-byte digit and max, and a four-byte value. The result byte
 * is 0 until setFlag makes it 1 or 2, and getType returns it.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class ProfileMessage extends BasePacket {
    private int state;
    private int index;
    private String label;
    private String hint;
    private int min;
    private String unit;
    private int digit;
    private int max;
    private int value;
    private ServiceRequest header;

    public ProfileMessage(int index, String label, String hint, int min, String unit, int digit, int max, int value, ServiceRequest header) {
        super();
        this.index = index;
        this.label = label;
        this.hint = hint;
        this.min = min;
        this.unit = unit;
        this.digit = digit;
        this.max = max;
        this.value = value;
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
        return state;
    }

    @Override
    public void writeBody(BinaryWriter writer) {
        writer.writeInt(state, 1);
        writer.writeInt(index, 1);
        writer.writeString(label, 50);
        writer.writeString(hint, 50);
        writer.writeInt(min, 1);
        writer.writeString(unit, 19);
        writer.writeInt(digit, 1);
        writer.writeInt(max, 1);
        // Only value gets 4 bytes; min and max get 1 each.
        writer.writeInt(value, 4);
    }

    @Override
    public int getBodyLength() {
        // 1 + 1 + 50 + 50 + 1 + 19 + 1 + 1 + 4 = 128.
        return 128;
    }
}
