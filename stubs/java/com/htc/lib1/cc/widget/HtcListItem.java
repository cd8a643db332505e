package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Stand-in for an outside UI library's list row: a horizontal row, inflatable from XML, at least
 * the theme's list item height tall; the car (automotive) look uses the theme's large item height.
 */
public class HtcListItem extends LinearLayout implements o {

	public HtcListItem(Context context) {
		this(context, null);
	}

	public HtcListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = themeSize(android.R.attr.listPreferredItemPaddingStart);
		setPaddingRelative(padding, getPaddingTop(), padding, getPaddingBottom());
		setAutoMotiveMode(false);
	}

	@Override
	public void setAutoMotiveMode(boolean enable) {
		setMinimumHeight(themeSize(enable ? android.R.attr.listPreferredItemHeightLarge
				: android.R.attr.listPreferredItemHeight));
	}

	private int themeSize(int attr) {
		TypedValue value = new TypedValue();
		if (!getContext().getTheme().resolveAttribute(attr, value, true)) {
			return 0;
		}
		return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
	}
}
