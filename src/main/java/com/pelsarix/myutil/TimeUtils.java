package com.pelsarix.myutil;

import java.util.concurrent.TimeUnit;

/**
 * Conversions between units of time.
 */
public class TimeUtils {

    /**
     * E.g. 30 gives 30000.
     */
    public static long secondsToMillis(long seconds) {
        return TimeUnit.SECONDS.toMillis(seconds);
    }

    /**
     * How far a position is through a length, as a percentage: (30000, 120000) gives "25%"; a
     * length of 0 or less gives "0%".
     */
    public static String formatProgress(long position, long length) {
        return (length > 0 ? position * 100 / length : 0) + "%";
    }
}
