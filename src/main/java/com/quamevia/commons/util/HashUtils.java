/*
 * Computes the MD5 digest of a byte array and returns it as 32 lower-case hex characters, two per
 * digest byte.
 */
package com.quamevia.commons.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of some bytes as 32 lower-case hex characters.
 */
public class HashUtils {

    public static String hash(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x pads to two digits, so byte 0x0a gives "0a" and not "a". A negative byte
                // such as -1 prints as "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
