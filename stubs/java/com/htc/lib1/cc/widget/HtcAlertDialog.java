package com.htc.lib1.cc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

/**
 * Stand-in for an outside UI library's alert dialog: the framework AlertDialog, whose Builder
 * also takes the car (automotive) look, which shows the message and buttons in larger text.
 */
public class HtcAlertDialog extends AlertDialog {
	private static final float AUTOMOTIVE_TEXT_SCALE = 1.3f;

	protected HtcAlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends AlertDialog.Builder {
		private boolean mAutoMotive;

		public Builder(Context context) {
			super(context);
		}

		public Builder setIsAutoMotive(boolean autoMotive) {
			mAutoMotive = autoMotive;
			return this;
		}

		@Override
		public AlertDialog create() {
			final AlertDialog dialog = super.create();
			if (mAutoMotive) {
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface d) {
						enlarge((TextView) dialog.findViewById(android.R.id.message));
						enlarge(dialog.getButton(BUTTON_POSITIVE));
						enlarge(dialog.getButton(BUTTON_NEGATIVE));
						enlarge(dialog.getButton(BUTTON_NEUTRAL));
					}
				});
			}
			return dialog;
		}

		private static void enlarge(TextView view) {
			if (view != null) {
				view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
						view.getTextSize() * AUTOMOTIVE_TEXT_SCALE);
			}
		}
	}
}
