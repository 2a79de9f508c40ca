package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;
import com.quamevia.commons.io.ByteEncoder;

/**
 * Outgoing packet carrying a fixed-width name and a length-prefixed encoded byte block; it has no
 * flag, so getType is always -1.
 */
public class EncodedNameMessage extends BasePacket {
    private String name;
    private byte[] nameBytes;
    private ServiceRequest header;

    public EncodedNameMessage() {

    }

    public EncodedNameMessage(String fullName, String suffix, ServiceRequest header) {
        super();
        name = fullName;
        // Only suffix is encoded; fullName goes out unencoded as text.
        nameBytes = ByteEncoder.encode(suffix.getBytes());
        this.header = header;
    }

    @Override
    public int getBodyLength() {
        // 16 name bytes + 2 length bytes + payload, e.g. 10 encoded bytes gives 28.
        return 18 + nameBytes.length;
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
        // Field order must match getBodyLength: name, length prefix, then bytes.
        writer.writeString(name, 16);
        writer.writeInt(nameBytes.length, 2);
        writer.writeBytes(nameBytes, nameBytes.length);
    }
}
