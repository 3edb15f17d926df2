/*
 * Compares dates and builds SimpleDateFormat instances. Formats from getFormat use English names
 * and the fixed Hongkong time zone. isDayBefore and isTimeBeforeNow use the device's default zone
 * instead.
 */
package com.pelsarix.archive.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	/**
	 * Moves now back by secondsCount, so the result is true only when the date is older than that
	 * many seconds; for example, 60 asks whether it is more than a minute old.
	 */
	public static boolean isTimeBeforeNow(Date anotherDateTime, int secondsCount) {
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.add(Calendar.SECOND, -secondsCount);
		Calendar anotherCalendar = Calendar.getInstance();
		anotherCalendar.setTime(anotherDateTime);
		return anotherCalendar.before(nowCalendar);
	}
	
	public static boolean isDayBefore(String day, String theOtherDay) {
		boolean isBefore = false;
		// A string that fails to parse is logged, and the method returns false instead of
		// throwing.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Calendar day1 = Calendar.getInstance();
			day1.setTime(sdf.parse(day));
			Calendar day2 = Calendar.getInstance();
			day2.setTime(sdf.parse(theOtherDay));
			isBefore = day1.before(day2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return isBefore ;
	}
	public static SimpleDateFormat getGeneralFormat() {
		return getFormat("yyyyMMddHHmmss");
	}
	public static String getURLCurrentDateString() {
		Calendar nowCalendar = Calendar.getInstance();
		return getGeneralFormat().format(nowCalendar.getTime());
	}
	public static SimpleDateFormat getURLAuthorizeDateFormat(){
		return getFormat("yyyyMMdd");
	}
	public static SimpleDateFormat getFreeListDateFormat(){
		return getFormat("EEE MMM dd HH:mm:ss yyyy");
	}
	/**
	 * A new instance is built on each call, so callers never share one SimpleDateFormat, a class
	 * that is not thread-safe.
	 */
	public static SimpleDateFormat getFormat(String DateFormat) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormat, Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("Hongkong"));
		return dateFormat;
	}
	public static String FormatDateForDisplay(Date date) {
		SimpleDateFormat dateFormat = getFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}
	public static String FormatDateForSetting(Date date) {
		SimpleDateFormat dateFormat = getFormat("d/M/yy h:mm a");
		return dateFormat.format(date);
	}
}
