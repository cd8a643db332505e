package com.htc.lib1.cc.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Stand-in for an outside UI library's theme helper. A common theme colour starts as the
 * context theme's accent colour; a registered {@link b} listener answers the colour for the
 * asked index from it.
 */
public class HtcCommonUtil {
	private static b sThemeListener;

	/** Answers the theme colour of a ThemeColor index, given the default colour. */
	public abstract static class b {
		public abstract int onObtainThemeColor(int index, int themeColor);
	}

	/** Nothing to prepare here: the caller sets or applies its theme right after. */
	public static void initTheme(Context context, int category) {
	}

	public static int getCommonThemeColor(Context context, int index) {
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
		int themeColor = a.getColor(0, 0);
		a.recycle();
		b listener = sThemeListener;
		return listener != null ? listener.onObtainThemeColor(index, themeColor) : themeColor;
	}

	/** null clears the listener. */
	public static void setObtianThemeListener(b listener) {
		sThemeListener = listener;
	}
}
