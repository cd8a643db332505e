package com.htc.lib1.useragree;

/**
 * Stand-in for the outside user-agree library's dialog texts. An empty (or null) text means the
 * dialog's default: no title, and R.string.default_message, default_checkbox, yes and no for the
 * others.
 */
public class UserAgreeContent {
	final String mTitle;
	final String mMessage;
	final String mCheckbox;
	final String mPositive;
	final String mNegative;

	public UserAgreeContent(String title, String message, String checkbox, String positive,
			String negative) {
		mTitle = title;
		mMessage = message;
		mCheckbox = checkbox;
		mPositive = positive;
		mNegative = negative;
	}
}
