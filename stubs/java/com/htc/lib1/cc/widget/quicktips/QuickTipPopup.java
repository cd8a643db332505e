package com.htc.lib1.cc.widget.quicktips;

import android.content.Context;

/**
 * Stand-in for an outside UI library's quick tip: a bubble popup showing a tip text.
 */
public class QuickTipPopup extends PopupBubbleWindow {

	public QuickTipPopup(Context context) {
		super(context);
	}

	public void setText(CharSequence text) {
		mText.setText(text);
	}
}
