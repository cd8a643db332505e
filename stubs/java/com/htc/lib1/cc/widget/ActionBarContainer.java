package com.htc.lib1.cc.widget;

import android.app.ActionBar;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for an outside UI library's action-bar content: one row of [start][center][end] views
 * and a small progress spinner at the end while something is updating. A null view is ignored;
 * removeAllViews() forgets the three views.
 */
public class ActionBarContainer extends LinearLayout {
	private final ActionBar mActionBar;
	private View mStart;
	private View mCenter;
	private View mEnd;
	private ProgressBar mProgress;

	ActionBarContainer(Context context, ActionBar actionBar) {
		super(context);
		mActionBar = actionBar;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/** Shows or hides the action bar's own "up" arrow. */
	public void setBackUpEnabled(boolean enabled) {
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(enabled);
		}
	}

	/** Accepted for the callers; one look serves every mode here. */
	public void setSupportMode(int mode) {
	}

	/** 0 is "not updating" and hides the spinner; any other state shows it. */
	public void setUpdatingState(int state) {
		setProgressVisibility(state == 0 ? View.GONE : View.VISIBLE);
	}

	public void addStartView(View view) {
		if (view != null) {
			mStart = view;
			arrange();
		}
	}

	public void addCenterView(View view) {
		if (view != null) {
			mCenter = view;
			arrange();
		}
	}

	public void addEndView(View view) {
		if (view != null) {
			mEnd = view;
			arrange();
		}
	}

	public void setProgressVisibility(int visibility) {
		if (mProgress == null) {
			if (visibility != View.VISIBLE) {
				return;
			}
			mProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
			mProgress.setIndeterminate(true);
			arrange();
		}
		mProgress.setVisibility(visibility);
	}

	@Override
	public void removeAllViews() {
		mStart = null;
		mCenter = null;
		mEnd = null;
		mProgress = null;
		super.removeAllViews();
	}

	private void arrange() {
		super.removeAllViews();
		if (mStart != null) {
			addView(mStart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// The center view takes the room the others leave.
		addView(mCenter != null ? mCenter : new View(getContext()),
				new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		if (mEnd != null) {
			addView(mEnd, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		if (mProgress != null) {
			addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
