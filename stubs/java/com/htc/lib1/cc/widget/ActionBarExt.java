package com.htc.lib1.cc.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for an outside UI library's action-bar helper: makes an ActionBarContainer the
 * activity action bar's custom view (in place of its title and icon). Without an action bar the
 * container is still made, only not shown anywhere.
 */
public class ActionBarExt {
	private final ActionBarContainer mContainer;

	public ActionBarExt(Activity activity, ActionBar actionBar) {
		mContainer = new ActionBarContainer(activity, actionBar);
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(mContainer, new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public ActionBarContainer getCustomContainer() {
		return mContainer;
	}
}
