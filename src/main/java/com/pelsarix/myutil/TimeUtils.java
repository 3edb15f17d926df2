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
}
