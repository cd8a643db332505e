/*
 * Writes the same static flag as AgreeCheckedChangeListener, so whichever listener is called last
 * decides its value.
 */
package com.htc.lib1.useragree;

import com.htc.lib1.cc.widget.HtcCompoundButton;

final class AgreeCheckedChangeListener2 implements HtcCompoundButton.a
{
	@Override
	public void a(final HtcCompoundButton buttonView, final boolean isChecked)
	{
		if (isChecked)
			HtcUserAgreeDialog.bCheckboxSelected = true;
		else
			HtcUserAgreeDialog.bCheckboxSelected = false;
	}
}
