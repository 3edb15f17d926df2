/*
 * Formats the current local time. Each method reads the clock through currentTimeMillis. The
 * formatters fix Locale.US so the digits stay ASCII, and a new SimpleDateFormat is made on each
 * call because instances are not thread-safe.
 */
package com.pelsarix.cricommonlibrary.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Today as yyyyMMdd.
	 */
	public static String getDateString() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(currentTimeMillis()));
	}

	/**
	 * Now as HH:mm:ss.SSS.
	 */
	public static String getTimeString() {
		return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(currentTimeMillis()));
	}

	/**
	 * Seconds since local midnight, built from Calendar fields: 13:05:09 gives 13*3600 + 5*60 + 9
	 * = 47109, and the range is 0 to 86399.
	 */
	public static int getSecondOfDay() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(currentTimeMillis());
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}
}
