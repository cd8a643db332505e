/*
 * Finishes itself as soon as it is created, right after the base class's setup runs.
 */
package com.htc.HTCSpeaker.overlayui;

import android.os.Bundle;

public class HtcSpeakerHideActivity extends ColorThemeBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }
}
