package com.htc.lib0.customization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an outside device-customization library: reads values of one named customization
 * (for example "System": "region"). The values are kept in a process-wide store that the host
 * (the start program, tests) fills with the stand-in member {@link #put}; a key not in the store
 * reads as the caller's default.
 */
public class HtcWrapCustomizationReader {
	private static final Map<String, Object> sValues = new ConcurrentHashMap<String, Object>();
	private final String mName;

	HtcWrapCustomizationReader(String name) {
		mName = name;
	}

	/** Stand-in member: sets (or, with null, removes) the value of key in customization name. */
	public static void put(String name, String key, Object value) {
		if (value == null) {
			sValues.remove(name + "/" + key);
		} else {
			sValues.put(name + "/" + key, value);
		}
	}

	public int readInteger(String key, int defaultValue) {
		Object value = sValues.get(mName + "/" + key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public boolean readBoolean(String key, boolean defaultValue) {
		Object value = sValues.get(mName + "/" + key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}
}
