// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.icc.util;

public class ApplicationUtil {

	public static int parseInt(String value) {
		return parseInt(value, 0);
	}

	public static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** "true", "yes", "y" and "1" in any case are true. */
	public static boolean parseBoolean(String value) {
		return value != null && value.trim().matches("(?i)true|yes|y|1");
	}

	/** Escapes backslashes, quotes and control characters as in Java source. */
	public static String escapeJava(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r").replace("\t", "\\t");
	}

	/** Drops CR and LF, so a value cannot start a new log line. */
	public static String replaceCLRFString(String value) {
		return value == null ? null : value.replace("\r", "").replace("\n", "");
	}
}
