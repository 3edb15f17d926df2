/*
 * Checks for null or empty strings; a string of only spaces counts as not empty.
 */
package com.pelsarix.cricommonlibrary.util;

public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String avoidNull(String s) {
		return s == null ? "" : s;
	}
}
