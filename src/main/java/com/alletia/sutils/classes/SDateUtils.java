package com.alletia.sutils.classes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SDateUtils {

    /**
     * The time in milliseconds formatted with the pattern, in the device's zone and language.
     */
    public static String getDate(long _millis, String _pattern) {
        return new SimpleDateFormat(_pattern, Locale.getDefault()).format(new Date(_millis));
    }
}
