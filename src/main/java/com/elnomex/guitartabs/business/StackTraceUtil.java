package com.elnomex.guitartabs.business;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Turns a stack trace into text for the crash report.
 */
public class StackTraceUtil {

	/**
	 * @param aThrowable - the exception to describe
	 * @return the exception and its stack trace, causes included, as printStackTrace prints them
	 */
	public static String getStackTrace(Throwable aThrowable) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		printWriter.flush();
		return result.toString();
	}
}
