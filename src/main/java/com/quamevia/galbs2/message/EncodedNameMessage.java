package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;
import com.quamevia.commons.io.ByteEncoder;

/**
 * Outgoing packet carrying a fixed-width account and a length-prefixed encoded password; it has no
 * flag, so getType is always -1.
 */
public class EncodedNameMessage extends BasePacket {
    private String account;
    private byte[] passwordBytes;
    private ServiceRequest header;

    public EncodedNameMessage() {

    }

    public EncodedNameMessage(String account, String password, ServiceRequest header) {
        super();
        this.account = account;
        // Only the password is encoded; the account goes out unencoded as text.
        passwordBytes = ByteEncoder.encode(password.getBytes());
        this.header = header;
    }

    @Override
    public int getBodyLength() {
        // 16 account bytes + 2 length bytes + payload, e.g. 10 encoded bytes gives 28.
        return 18 + passwordBytes.length;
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
        // Field order must match getBodyLength: account, length prefix, then bytes.
        writer.writeString(account, 16);
        writer.writeInt(passwordBytes.length, 2);
        writer.writeBytes(passwordBytes, passwordBytes.length);
    }
}
