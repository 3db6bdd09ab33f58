package com.adventnet.servicedesk.util;

import com.adventnet.servicedesk.reports.utils.ReportUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats instants in a user's time zone, called from expression text. A user's zone is the
 * setting timezone.&lt;user id&gt;; a user without one gets the JVM's zone.
 */
public class TimeZoneUtil {

    public static String getDatePersonalized(long millis, String pattern, Long userId) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String zone = ReportUtil.getInstance().getSetting("timezone." + userId);
        if (zone != null) {
            format.setTimeZone(TimeZone.getTimeZone(zone.trim()));
        }
        return format.format(new Date(millis));
    }
}
