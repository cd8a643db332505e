package com.htc.HTCSpeaker.overlayui;

import android.util.Log;

class HtcSpeakerUiService$7
  implements SoundEffects.LoadSoundCompleteListener
{
  final HtcSpeakerUiService service;
  
  HtcSpeakerUiService$7(HtcSpeakerUiService service)
  {
    this.service = service;
  }
  
  @Override
  public void onLoadSoundCompleteListener()
  {
    Log.d("HtcSpeakerUiService", "playNotificationSound: onLoadSoundCompleteListener");
    // Playback waits for this callback so sound 1 is loaded before play runs.
    service.mSoundEffect.play(1, false);
  }
}
