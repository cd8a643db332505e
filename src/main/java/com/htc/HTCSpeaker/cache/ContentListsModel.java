package com.htc.HTCSpeaker.cache;

import java.io.Serializable;
import java.util.List;

/**
 * The cached contact names, saved to and loaded from the cache file as one object. The list is
 * null until set; callers change it in place, so it is held as given, not copied.
 */
public class ContentListsModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<String> mStrs;

	public ContentListsModel() {
	}

	public List<String> getStrs() {
		return mStrs;
	}

	public void setStrs(List<String> strs) {
		mStrs = strs;
	}
}
