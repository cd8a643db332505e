package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Stand-in for an outside UI library's check box: a CheckBox that reports its checked state to
 * an {@link a} listener.
 */
public class HtcCompoundButton extends CheckBox {

	/** Told each time the checked state changes. */
	public interface a {
		void a(HtcCompoundButton buttonView, boolean isChecked);
	}

	public HtcCompoundButton(Context context) {
		super(context);
	}

	public HtcCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(final a listener) {
		if (listener == null) {
			super.setOnCheckedChangeListener((OnCheckedChangeListener) null);
			return;
		}
		super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
				listener.a(HtcCompoundButton.this, isChecked);
			}
		});
	}
}
