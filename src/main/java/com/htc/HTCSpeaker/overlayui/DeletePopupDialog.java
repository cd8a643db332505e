/*
 * Activity that hosts a yes/no dialog about stopping a download, with the "lang" extra filled into
 * the title and message. Yes removes the DownloadManager entry whose id came in the "referenceId"
 * extra. Both buttons dismiss the dialog, and the dismiss listener finishes the activity, so the
 * activity closes together with the dialog.
 */
package com.htc.HTCSpeaker.overlayui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.htc.HTCSpeaker.Action.ActionController;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class DeletePopupDialog extends Activity {

	private static final String TAG = "DeletePopupDialog";
	long referenceId;
	private String language;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		HtcCommonUtil.initTheme(this, 0);
		// applyStyle with force true lets RemoveAnimation's attributes override those already in
		// the theme.
		this.getTheme().applyStyle(R.style.RemoveAnimation, true);

		final Bundle bundle = getIntent().getExtras();
		referenceId = bundle.getLong("referenceId");
		language = bundle.getString("lang");
		dialog(this,language);
	}

	protected void dialog(Context context, String language) {
		final HtcAlertDialog.Builder adb = new HtcAlertDialog.Builder(context);
		// The language is the format argument for both the message and the title strings.
		adb.setMessage(getResources().getString(R.string.stop_db_content, language));
		adb.setTitle(getResources().getString(R.string.stop_db_title, language));
		adb.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(final DialogInterface dialog) {
				Log.d(TAG, "setOnDismissListener");
				// Finishing here rather than in each button handler covers any way the dialog is
				// dismissed.
				DeletePopupDialog.this.finish();
			}
		});
		adb.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).remove(referenceId);
				dialog.dismiss();
			}
		});
		adb.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});
		adb.setIsAutoMotive(ActionController.isCarMode(this));
		adb.create().show();
	}
}
