package com.htc.lib1.useragree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.htc.lib1.cc.widget.HtcCompoundButton;

/**
 * Stand-in for the outside user-agree library's dialog (the package's other files came with the
 * app). A modal consent dialog: title, message, a check box and yes/no. Yes tells the listener 1;
 * no, back and every other cancel tell it 0. The check box state is kept in bCheckboxSelected.
 */
public class HtcUserAgreeDialog {
	static boolean bCheckboxSelected = false;

	public static void launchUserAgreeDialog(Activity activity, OnUserClickListener listener,
			UserAgreeContent content) {
		build(activity, listener, content, new AgreeCheckedChangeListener()).show();
	}

	/** As launchUserAgreeDialog, with the given WindowManager.LayoutParams flags on its window. */
	public static void launchUserAgreeDialogWithWindowsFlag(Activity activity,
			OnUserClickListener listener, UserAgreeContent content, int flags) {
		AlertDialog dialog = build(activity, listener, content, new AgreeCheckedChangeListener2());
		dialog.getWindow().addFlags(flags);
		dialog.show();
	}

	private static AlertDialog build(Activity activity, final OnUserClickListener listener,
			UserAgreeContent content, HtcCompoundButton.a checkedListener) {
		HtcCompoundButton checkbox = new HtcCompoundButton(activity);
		checkbox.setText(text(activity, content.mCheckbox, R.string.default_checkbox));
		checkbox.setChecked(bCheckboxSelected);
		checkbox.setOnCheckedChangeListener(checkedListener);
		FrameLayout frame = new FrameLayout(activity);
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
		frame.setPadding(padding, 0, padding, 0);
		frame.addView(checkbox);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (!TextUtils.isEmpty(content.mTitle)) {
			builder.setTitle(content.mTitle);
		}
		builder.setMessage(text(activity, content.mMessage, R.string.default_message));
		builder.setView(frame);
		builder.setPositiveButton(text(activity, content.mPositive, R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onUserClick(1);
					}
				});
		builder.setNegativeButton(text(activity, content.mNegative, R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onUserClick(0);
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onUserClick(0);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private static CharSequence text(Activity activity, String text, int defaultId) {
		return TextUtils.isEmpty(text) ? activity.getText(defaultId) : text;
	}
}
