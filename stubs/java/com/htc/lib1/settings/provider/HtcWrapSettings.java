package com.htc.lib1.settings.provider;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Stand-in for an outside settings library: each quick-tip flag is an integer in
 * Settings.System under the tip's name (1 or absent = the tip is still to show, 0 = dismissed).
 * The store lasts across runs. On a device an ordinary app may not read or write such a key:
 * the call then throws, which the callers catch (no tip, or the tip shows again next time).
 */
public class HtcWrapSettings {

	public static class System {

		public static boolean getQuickTipFlag(ContentResolver resolver, String name) {
			return Settings.System.getInt(resolver, name, 1) != 0;
		}

		public static void disableQuickTipFlag(ContentResolver resolver, String name) {
			Settings.System.putInt(resolver, name, 0);
		}
	}
}
