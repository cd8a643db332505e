/*
 * Listens for audio focus changes and posts message 3012 to the service handler only on a
 * permanent loss (AUDIOFOCUS_LOSS, -1); transient losses and gains are just logged.
 */
package com.htc.hfm;

import android.media.AudioManager;
import android.util.Log;

class HfmServiceAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final HfmService service;

    HfmServiceAudioFocusListener(HfmService service) {
        this.service = service;
    }

    public void onAudioFocusChange(int focusChange) {
        Log.d("HfmService", "onAudioFocusChange: focusChange=" + focusChange);
        if (focusChange == -1) {
            this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(3012));
        }
    }
}
