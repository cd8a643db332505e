package com.htc.lib1.cc.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Stand-in for an outside UI library's action-bar helper.
 */
public class ActionBarUtil {

	/** The context theme's action bar height in px (0 when the theme sets none); the flag does not change it. */
	public static int getActionBarHeight(Context context, boolean flag) {
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		int height = a.getDimensionPixelSize(0, 0);
		a.recycle();
		return height;
	}
}
