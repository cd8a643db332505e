/*
 * Plays sound 1 from the service's sound effects once loading finishes, so playback starts only
 * after the sound is ready.
 */
package com.htc.HTCSpeaker.overlayui;

import android.util.Log;

class HtcSpeakerUiServiceNotificationSoundPlayer
  implements SoundEffects.LoadSoundCompleteListener
{
  final HtcSpeakerUiService service;
  
  HtcSpeakerUiServiceNotificationSoundPlayer(HtcSpeakerUiService service)
  {
    this.service = service;
  }
  
  @Override
  public void onLoadSoundCompleteListener()
  {
    Log.d("HtcSpeakerUiService", "playNotificationSound: onLoadSoundCompleteListener");
    service.mSoundEffect.play(1, false);
  }
}
