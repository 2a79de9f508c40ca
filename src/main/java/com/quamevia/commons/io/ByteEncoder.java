package com.quamevia.commons.io;

import android.util.Base64;

/**
 * Encodes the password and other data of a packet for sending (standard Base64, one line); the
 * server decodes it.
 */
public class ByteEncoder {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
