/*
 * Writes a result byte followed by model, swv and hwv text fields of widths 16, 30 and 16, a
 * 63-byte body. setFlag must be called before writeBody for the result byte to be 1 or 2;
 * otherwise it goes out as 0.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public class DeviceInfoMessage extends BasePacket {
    private int state;
    private ServiceRequest header;
    private String model;
    private String swv;
    private String hwv;

    public DeviceInfoMessage(ServiceRequest header, String model, String swv,
                             String hwv) {
        super();
        this.header = header;
        this.model = model;
        this.swv = swv;
        this.hwv = hwv;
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
        writer.writeString(model, 16);
        writer.writeString(swv, 30);
        writer.writeString(hwv, 16);
    }

    @Override
    public int getBodyLength() {
        // 1 + 16 + 30 + 16 = 63; keep in step with writeBody.
        return 63;
    }
}
