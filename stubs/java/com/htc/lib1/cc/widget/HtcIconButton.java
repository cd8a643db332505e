package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Stand-in for an outside UI library's icon button: a plain ImageButton.
 */
public class HtcIconButton extends ImageButton {

	public HtcIconButton(Context context) {
		super(context);
	}

	public HtcIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
