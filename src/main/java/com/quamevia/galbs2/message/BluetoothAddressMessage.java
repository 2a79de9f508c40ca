package com.quamevia.galbs2.message;

import android.text.TextUtils;
import com.quamevia.commons.io.BinaryWriter;

/**
 * Wi-Fi connect packet carrying a six-byte MAC address, a 32-wide SSID and an optional
 * length-prefixed password.
 */
public class BluetoothAddressMessage extends BasePacket {
    ServiceRequest header;
    String ssid;
    String mac;
    String password = "";
    int passwordLength = 0;

    public BluetoothAddressMessage(ServiceRequest header, String ssid,
            String mac, String password) {
        super();
        this.header = header;
        this.ssid = ssid;
        this.password = password;
        this.mac = mac;

        // Null or empty password gives length 0, and no password bytes are written.
        if (TextUtils.isEmpty(password)) {
            this.passwordLength = 0;
        } else {
            this.passwordLength = password.getBytes().length;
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
        // 6 address + 32 SSID + 2 length + password, e.g. a 4-byte password gives 44.
        return 40 + this.passwordLength;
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
        writer.writeBytes(toMacBytes(mac), 6);
        writer.writeString(ssid, 32);
        writer.writeInt(passwordLength, 2);
        // With an empty password only the 2-byte zero prefix is sent.
        if (passwordLength > 0) {
            writer.writeString(password, passwordLength);
        }
    }
}
