package com.pelsarix.archive.util;

import java.util.Locale;

/**
 * Durations as a clock shows them.
 */
public class TimeFormatter {

    /**
     * Seconds as "m:ss", or "h:mm:ss" from an hour: 90 gives "1:30", 3725 gives "1:02:05".
     */
    public static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
