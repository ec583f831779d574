/*
 * Formats epoch-millisecond timestamps in the default locale and time zone as clock time,
 * month-and-day text, or a numeric day key.
 */
package com.brilator.qb;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private TimeUtils() {
    }

    public static String getTime(long milliseconds){
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return formatter.format(new Date(milliseconds));
    }

    public static String getDate(long milliseconds){
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd", Locale.getDefault());
        return formatter.format(new Date(milliseconds));
    }

    /**
     * Parsing drops the leading zero for days 01 to 09, but each calendar day still gives its own
     * number because the formatted string has a fixed width.
     */
    public static long getDateAsHeaderId(long milliseconds){
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
        return Long.parseLong(formatter.format(new Date(milliseconds)));
    }
}
