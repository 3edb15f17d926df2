/*
 * Prints the throwable's full stack trace, causes included, into a string; a null throwable throws
 * NullPointerException.
 */
package com.pelsarix.cricommonlibrary.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtils {

	public static String ThrowableToString(Throwable tr) {
		StringWriter sw = new StringWriter();
		tr.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
