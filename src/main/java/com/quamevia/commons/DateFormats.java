package com.quamevia.commons;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date forms the server speaks.
 */
public class DateFormats {

    /**
     * Date and time as replies carry them and requests send them, e.g. 2024-05-01 12:00:00.
     */
    public static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}
