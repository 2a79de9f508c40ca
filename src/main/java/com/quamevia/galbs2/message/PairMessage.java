/*
 * Encodes name and code with ByteEncoder in the constructor and sends each as a 2-byte length
 * followed by its encoded bytes. The no-argument constructor leaves both arrays null, so
 * getBodyLength and writeBody need the three-argument one.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;
import com.quamevia.commons.io.ByteEncoder;

public class PairMessage extends BasePacket {
    private byte[] nameBytes;
    private byte[] codeBytes;
    private ServiceRequest header;

    public PairMessage() {

    }

    public PairMessage(String name, String code, ServiceRequest header) {
        super();
        nameBytes = ByteEncoder.encode(name.getBytes());
        codeBytes = ByteEncoder.encode(code.getBytes());
        this.header = header;
    }

    @Override
    public int getBodyLength() {
        // Two 2-byte prefixes plus the payloads; for example, 5 and 3 encoded bytes give 12.
        return 2 + 2 + nameBytes.length + codeBytes.length;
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
        writer.writeInt(nameBytes.length, 2);
        writer.writeBytes(nameBytes, nameBytes.length);
        writer.writeInt(codeBytes.length, 2);
        writer.writeBytes(codeBytes, codeBytes.length);
    }
}
