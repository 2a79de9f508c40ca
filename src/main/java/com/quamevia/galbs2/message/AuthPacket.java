/*
 * Builds an authentication request. The constructor hashes kind, mode, level, IMEI, phone, a fixed
 * version 1 and the request digest into a digest. The body carries the three one-byte values
 * followed by that digest in a 32-byte field. The header comes from the given ServiceRequest, and
 * getType is fixed at -1.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;
import com.quamevia.commons.util.HashUtils;

public class AuthPacket extends BasePacket{
    private int kind;
    private int mode;
    private int level;
    private String digest;
    private ServiceRequest info;

    public AuthPacket(int kind,int mode,int level,ServiceRequest info) {
        this.kind = kind;
        this.mode = mode;
        this.level = level;
        this.info = info;
        String imei = info.imei;
        String phone = info.phone;
        int version = 1;
        String signature = info.digest;
        // The values are joined as text, not added: kind 1, mode 2 and level 3 start the string as
        // "123", followed by the IMEI, the phone, "1" and the request digest.
        String raw = "" + kind + mode + level + imei + phone + version + signature;
        this.digest= HashUtils.hash(raw.getBytes());
    }


    @Override
    public void setFlag(boolean flag) {

    }

    @Override
    public void writeBody(BinaryWriter writer) {
        writer.writeInt(kind, 1);
        writer.writeInt(mode, 1);
        writer.writeInt(level, 1);
        writer.writeString(digest, 32);
    }

    /* Get data length
     * 
	 * @see BasePacket#getBodyLength()
	 */
    @Override
    public int getBodyLength() {
        // One byte each for kind, mode and level plus 32 for the digest gives 35, for 201 + 35 =
        // 236 bytes in total.
        return 3 + 32;
    }

    @Override
    public ServiceRequest getHeader() {
        return info;
    }

    @Override
    public int getType() {
        return -1;
    }
}
