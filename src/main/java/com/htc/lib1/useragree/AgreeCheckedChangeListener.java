/*
 * Copies the checked state passed to callback a into the shared static flag
 * HtcUserAgreeDialog.bCheckboxSelected.
 */
package com.htc.lib1.useragree;

import com.htc.lib1.cc.widget.HtcCompoundButton;

final class AgreeCheckedChangeListener implements HtcCompoundButton.a
{
	@Override
	public void a(final HtcCompoundButton buttonView, final boolean isChecked)
	{
		// The flag is overwritten on each call.
		if (isChecked)
			HtcUserAgreeDialog.bCheckboxSelected = true;
		else
			HtcUserAgreeDialog.bCheckboxSelected = false;
	}
}
