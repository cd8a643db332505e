package com.htc.lib0.customization;

/**
 * Stand-in for an outside device-customization library: hands out a reader of one named
 * customization. The values live in HtcWrapCustomizationReader's store.
 */
public class HtcWrapCustomizationManager {

	public HtcWrapCustomizationReader getCustomizationReader(String name, int type, boolean flag) {
		return new HtcWrapCustomizationReader(name);
	}
}
