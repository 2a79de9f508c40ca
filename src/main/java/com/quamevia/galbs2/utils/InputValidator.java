package com.quamevia.galbs2.utils;

import android.content.Context;

import java.text.DateFormatSymbols;

/**
 * Checks what the user types.
 */
public class InputValidator {

    private static InputValidator instance;

    public static synchronized InputValidator getInstance() {
        if (instance == null) {
            instance = new InputValidator();
        }
        return instance;
    }

    /**
     * An account is the watch's phone number: digits only, at most 15 (the longest number with
     * its country code).
     */
    public boolean isValidAccount(String account) {
        return account != null && account.matches("\\d{1,15}");
    }

    /**
     * The short name of a month in the app's language, from its number ("01" to "12").
     */
    public static String getLocalizedMonth(Context context, String month) {
        DateFormatSymbols symbols = new DateFormatSymbols(context.getResources().getConfiguration().locale);
        return symbols.getShortMonths()[Integer.parseInt(month) - 1];
    }
}
