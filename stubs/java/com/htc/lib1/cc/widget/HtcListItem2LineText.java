/*
 * Builds a vertical pair of end-ellipsized TextViews, with only the primary forced to one line;
 * the constructor applies the non-automotive text sizes, and the getters return the TextViews
 * themselves, so callers can restyle them directly.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for an outside UI library's two-line list text: a primary and a secondary TextView,
 * one above the other. Setting the secondary text shows the secondary line again.
 */
public class HtcListItem2LineText extends LinearLayout implements o {
	private final TextView mPrimary;
	private final TextView mSecondary;

	public HtcListItem2LineText(Context context) {
		this(context, null);
	}

	public HtcListItem2LineText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPrimary = new TextView(context);
		mPrimary.setSingleLine(true);
		mPrimary.setEllipsize(TextUtils.TruncateAt.END);
		mSecondary = new TextView(context);
		mSecondary.setEllipsize(TextUtils.TruncateAt.END);
		addView(mPrimary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mSecondary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setAutoMotiveMode(false);
	}

	/** The car (automotive) look uses larger default text; a text style set later wins. */
	@Override
	public void setAutoMotiveMode(boolean enable) {
		mPrimary.setTextAppearance(enable ? android.R.style.TextAppearance_Material_Large
				: android.R.style.TextAppearance_Material_Medium);
		mSecondary.setTextAppearance(enable ? android.R.style.TextAppearance_Material_Medium
				: android.R.style.TextAppearance_Material_Small);
	}

	public void setPrimaryText(String text) {
		mPrimary.setText(text);
	}

	public void setSecondaryText(String text) {
		mSecondary.setText(text);
		mSecondary.setVisibility(View.VISIBLE);
	}

	public void setPrimaryTextStyle(int textAppearance) {
		mPrimary.setTextAppearance(textAppearance);
	}

	public void setSecondaryTextStyle(int textAppearance) {
		mSecondary.setTextAppearance(textAppearance);
	}

	public void setSecondaryTextSingleLine(boolean singleLine) {
		mSecondary.setSingleLine(singleLine);
	}

	public TextView getPrimaryTextView() {
		return mPrimary;
	}

	public TextView getSecondaryTextView() {
		return mSecondary;
	}

	public int getSecondaryTextVisibility() {
		return mSecondary.getVisibility();
	}
}
