/*
 * Only logs that the sound effects finished loading and starts no playback, unlike the
 * notification sound listener.
 */
package com.htc.HTCSpeaker.overlayui;

import android.util.Log;

class HtcSpeakerUiServiceSoundLoadLogger
  implements SoundEffects.LoadSoundCompleteListener
{
  final HtcSpeakerUiService service;
  
  HtcSpeakerUiServiceSoundLoadLogger(HtcSpeakerUiService service)
  {
    this.service = service;
  }
  
  @Override
  public void onLoadSoundCompleteListener()
  {
    Log.d("HtcSpeakerUiService", "SoundEffect: onLoadSoundCompleteListener");
  }
}
