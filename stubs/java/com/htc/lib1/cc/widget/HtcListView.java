package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for an outside UI library's list view: a plain ListView, inflatable from XML, whose
 * divider is never null.
 */
public class HtcListView extends ListView {

	public HtcListView(Context context) {
		this(context, null);
	}

	public HtcListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public HtcListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (getDivider() == null) {
			setDivider(context.getDrawable(android.R.drawable.divider_horizontal_dark));
		}
	}
}
