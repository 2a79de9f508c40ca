package com.quamevia.commons.io;

import java.nio.charset.Charset;

/**
 * Writes the fields of a packet one after another into a fixed buffer: numbers big-endian in the
 * given width, strings as UTF-8 cut or zero-padded to the width.
 */
public class BinaryWriter {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte[] buf;
    private int pos;

    public BinaryWriter(byte[] buf) {
        this.buf = buf;
    }

    public void writeInt(int value, int width) {
        writeLong(value, width);
    }

    public void writeDouble(double value, int width) {
        writeLong(Double.doubleToLongBits(value), width);
    }

    public void writeString(String value, int width) {
        writeBytes(value == null ? new byte[0] : value.getBytes(UTF_8), width);
    }

    /**
     * Copies at most width bytes and moves on by width; the rest stays zero.
     */
    public void writeBytes(byte[] value, int width) {
        System.arraycopy(value, 0, buf, pos, Math.min(value.length, width));
        pos += width;
    }

    public byte[] toByteArray() {
        return buf;
    }

    private void writeLong(long value, int width) {
        for (int i = 0; i < width; i++) {
            buf[pos + i] = (byte) (value >> (8 * (width - 1 - i)));
        }
        pos += width;
    }
}
