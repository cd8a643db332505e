package com.htc.lib1.cc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for an outside UI library's action-bar title: a one-line TextView in the framework's
 * action-bar title appearance. One look serves every mode.
 */
public class b extends TextView {
	public b(Context context, int mode) {
		super(context);
		setTextAppearance(android.R.style.TextAppearance_Material_Widget_ActionBar_Title);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setPrimaryText(int resId) {
		setText(resId);
	}
}
