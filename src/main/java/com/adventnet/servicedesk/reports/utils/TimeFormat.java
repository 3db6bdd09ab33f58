package com.adventnet.servicedesk.reports.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Called from expression text. The get methods format an instant in the JVM's time zone, as
 * new SimpleDateFormat(pattern) parses it back, so the pattern decides the period of a bucket.
 */
public class TimeFormat {

    public static String getYear(Long millis, String pattern, String nullValue) {
        return formatInstant(millis, pattern, nullValue);
    }

    /**
     * Also serves week patterns.
     */
    public static String getMonth(Long millis, String pattern, String nullValue) {
        return formatInstant(millis, pattern, nullValue);
    }

    public static String getDay(Long millis, String pattern, String nullValue) {
        return formatInstant(millis, pattern, nullValue);
    }

    public static String getTime(Long millis, String pattern, String nullValue) {
        return formatInstant(millis, pattern, nullValue);
    }

    private static String formatInstant(Long millis, String pattern, String nullValue) {
        return millis == null ? nullValue : new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * A duration in milliseconds as hours:minutes:seconds; the hours go past 24.
     */
    public static String format(Long millis) {
        if (millis == null) {
            return null;
        }
        long seconds = millis / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
