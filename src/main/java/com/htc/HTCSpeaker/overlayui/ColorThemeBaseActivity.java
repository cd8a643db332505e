/*
 * Base activity that calls HtcCommonUtil.initTheme and then applies the theme from the intent's
 * "theme" extra, with HtcDeviceDefault_CategoryFour as the default. It registers a theme-color
 * listener with HtcCommonUtil in onCreate and clears it with null in onDestroy. The listener
 * answers color requests from the CategoryFour style, whatever theme the intent chose.
 */
package com.htc.HTCSpeaker.overlayui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.htc.lib1.cc.util.HtcCommonUtil;

public class ColorThemeBaseActivity extends Activity{

	private final String TAG = "ColorThemeBaseActivity";
	private ObtainThemeListener mThemeListener;
	private Context mContext ;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Kept for the listener, which builds its theme wrapper on this base context.
        mContext = getBaseContext();
        HtcCommonUtil.initTheme(this, 0);
        setTheme(getIntent().getIntExtra("theme", R.style.HtcDeviceDefault_CategoryFour));

        Log.d(TAG, "Register setObtianThemeListener");
        mThemeListener = new ObtainThemeListener();
        if(mThemeListener!=null) HtcCommonUtil.setObtianThemeListener(mThemeListener);
	}

    protected void onDestroy(){
        super.onDestroy();
        HtcCommonUtil.setObtianThemeListener(null);
    }

	private class ObtainThemeListener extends HtcCommonUtil.b{

		@Override
		public int onObtainThemeColor(int index, int themeColor) {
			// Resolve the theme color from the CategoryFour style, falling back to the given color
			Context cthemewrapper = new ContextThemeWrapper(mContext, R.style.HtcDeviceDefault_CategoryFour);
			TypedArray a = cthemewrapper.obtainStyledAttributes(
					R.styleable.ThemeColor);

			// getColor returns themeColor when the attribute at index has no value in that style.
			int retColor = a.getColor(index, themeColor);
			Log.d(TAG,"R.style.HtcDeviceDefault_CategoryFour=["+R.style.HtcDeviceDefault_CategoryFour+"] index=["+index+"] themeColor=["+themeColor+"] retColor=["+retColor+"]");
            // The color is already read into retColor, so the array can be recycled before
            // returning.
            a.recycle();
            return retColor;
        }
    }

}
