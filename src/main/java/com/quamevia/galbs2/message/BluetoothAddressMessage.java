package com.quamevia.galbs2.message;

import android.text.TextUtils;
import com.quamevia.commons.io.BinaryWriter;

/**
 * Packet carrying a six-byte address, a 32-wide device name and an optional length-prefixed value.
 */
public class BluetoothAddressMessage extends BasePacket {
    ServiceRequest header;
    String deviceName;
    String mannufaaddress;
    String value = "";
    int index = 0;

    public BluetoothAddressMessage(ServiceRequest header, String address,
            String model, String index) {
        super();
        this.header = header;
        this.deviceName = address;
        // The parameter named index is the value string; the int field index holds its length.
        this.value = index;
        this.mannufaaddress = model;

        // Null or empty value gives length 0, and no value bytes are written.
        if (TextUtils.isEmpty(value)) {
            this.index = 0;
        } else {
            this.index = index.getBytes().length;
        }
    }

    /**
     * Splits on "-" and parses each group as hex, so "0A-1B" gives 0A 1B 00 00 00 00.
     */
    private byte[] toMacBytes(String macStr) {
        byte[] macBytes = new byte[6];
        // Null or empty input leaves all six bytes zero.
        if (!TextUtils.isEmpty(macStr)) {
            String[] address = macStr.split("-");
            if (address != null && address.length > 0) {
                for (int i = 0; i < address.length; i++) {
                    // The cast keeps only the low 8 bits, and a non-hex group throws
                    // NumberFormatException.
                    macBytes[i] = (byte) Integer.parseInt(address[i], 16);
                }
            }
        }
        return macBytes;
    }

    @Override
    public int getBodyLength() {
        // 6 address + 32 name + 2 length + value, e.g. a 4-byte value gives 44.
        return 40 + this.index;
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
        return 0;
    }

    @Override
    public void writeBody(BinaryWriter writer) {
        writer.writeBytes(toMacBytes(mannufaaddress), 6);
        writer.writeString(deviceName, 32);
        writer.writeInt(index, 2);
        // With an empty value only the 2-byte zero prefix is sent.
        if (index > 0) {
            writer.writeString(value, index);
        }
    }
}
