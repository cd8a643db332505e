/*
 * Releases each MediaPlayer when it reports playback completion, freeing the player's resources. A
 * null player is skipped, and a player must not be used after release.
 */
package com.htc.hfm;

import android.media.MediaPlayer;
import android.util.Log;

class HfmServiceCompletionListener implements MediaPlayer.OnCompletionListener {
    final HfmService service;

    HfmServiceCompletionListener(HfmService service) {
        this.service = service;
    }

    public void onCompletion(MediaPlayer mp) {
        Log.d("HfmService", "onCompletion: release MediaPlayer");
        if (mp != null) {
            mp.release();
        }
    }
}
