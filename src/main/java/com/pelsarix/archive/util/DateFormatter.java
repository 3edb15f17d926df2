package com.pelsarix.archive.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the REST API (a section's date "2024-03-05", a search month "202403", schedule times
 * in epoch seconds) as the screens show them, in Hong Kong time like DateUtil.
 */
public class DateFormatter {

    /**
     * The API's date: "yyyy-MM-dd".
     */
    public static SimpleDateFormat getDateFormat() {
        return DateUtil.getFormat("yyyy-MM-dd");
    }

    /**
     * "202403" gives "March 2024"; text of another shape is returned as it is.
     */
    public static String formatMonth(String month) {
        try {
            return DateUtil.getFormat("MMMM yyyy").format(DateUtil.getFormat("yyyyMM").parse(month));
        } catch (ParseException | NullPointerException e) {
            return month;
        }
    }

    /**
     * "2024-03-05" gives "Tue 5 Mar"; text of another shape is returned as it is.
     */
    public static String formatDate(String date) {
        try {
            return DateUtil.getFormat("EEE d MMM").format(getDateFormat().parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * Two epoch-second times as "07:00 to 08:00".
     */
    public static String formatAccessibilityTimeRange(int startTs, int endTs) {
        SimpleDateFormat time = DateUtil.getFormat("HH:mm");
        return time.format(new Date(startTs * 1000L)) + " to " + time.format(new Date(endTs * 1000L));
    }

    /**
     * Now, in epoch seconds.
     */
    public static Long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }
}
