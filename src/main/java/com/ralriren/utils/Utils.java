package com.ralriren.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Small static helpers.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * Builds properties from a pair of arrays: keysAndValues[0] holds the keys
	 * and keysAndValues[1] the values. Entries whose value is null are skipped.
	 */
	public static Properties getProperties(String[][] keysAndValues) {
		Properties properties = new Properties();
		String[] keys = keysAndValues[0];
		String[] values = keysAndValues[1];
		for (int i = 0; i < keys.length && i < values.length; i++) {
			if (keys[i] != null && values[i] != null) {
				properties.setProperty(keys[i], values[i]);
			}
		}
		return properties;
	}

	/**
	 * Properties holding a single entry (none if the value is null).
	 */
	public static Properties getProperties(String key, String value) {
		return getProperties(new String[][] { { key }, { value } });
	}

	/**
	 * The stack trace of a throwable as text.
	 */
	public static String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
