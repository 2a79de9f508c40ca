package com.quamevia.galbs2.utils;

import java.nio.charset.Charset;

/**
 * Bytes of a text field of the packet header: UTF-8, none for null.
 */
public class TextCodec {

    public static byte[] encode(String text) {
        return text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8"));
    }
}
