package com.quamevia.galbs2.utils;

import java.text.DecimalFormatSymbols;

/**
 * Turns the digits of a date text between the server's form (0-9) and the one the user reads
 * (the digits of the phone's language).
 */
public class StringUtils {

    public static String formatForDisplay(String text) {
        return withDigits(text, DecimalFormatSymbols.getInstance().getZeroDigit());
    }

    public static String formatForRequest(String text) {
        return withDigits(text, '0');
    }

    private static String withDigits(String text, char zero) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int digit = Character.digit(c, 10);
            result.append(digit < 0 ? c : (char) (zero + digit));
        }
        return result.toString();
    }
}
