package com.cysavan.publiclib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    /** The default pattern: date and time. */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_YMD = "yyyy-MM-dd";

    private TimeUtils() {
    }

    public static String milliseconds2String(long milliseconds) {
        return milliseconds2String(milliseconds, DEFAULT_PATTERN);
    }

    public static String milliseconds2String(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }

    public static String getCurTimeString() {
        return milliseconds2String(System.currentTimeMillis());
    }

    /**
     * Whole seconds from {@code start} to {@code end}, both in the default pattern, as a string
     * ("0" when either can't be read).
     */
    public static String getIntervalTime(String end, String start) {
        SimpleDateFormat format = new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault());
        try {
            long seconds = (format.parse(end).getTime() - format.parse(start).getTime()) / 1000;
            return String.valueOf(seconds);
        } catch (ParseException | NullPointerException e) {
            return "0";
        }
    }
}
