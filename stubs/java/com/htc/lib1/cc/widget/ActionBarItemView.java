package com.htc.lib1.cc.widget;

import android.content.Context;
import android.widget.ImageButton;

/**
 * Stand-in for an outside UI library's action-bar button: an ImageButton in the framework's
 * action-button style showing one icon.
 */
public class ActionBarItemView extends ImageButton {

	public ActionBarItemView(Context context) {
		super(context, null, android.R.attr.actionButtonStyle);
	}

	public void setIcon(int resId) {
		setImageResource(resId);
	}

	/** Accepted for the callers; one look serves every mode here. */
	public void setSupportMode(int mode) {
	}
}
