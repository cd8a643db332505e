package com.htc.HTCSpeaker.overlayui;

import android.util.Log;

class HtcSpeakerUiService$6
  implements Runnable
{
  final HtcSpeakerUiService service;
  
  HtcSpeakerUiService$6(HtcSpeakerUiService service)
  {
    this.service = service;
  }
  
  @Override
  public void run()
  {
    Log.d("HtcSpeakerUiService", "ContactGroupRunnable start");
    // The flag stays false while loading, so readers can tell mContactGroupMap is not filled yet.
    service.mIsContactGroupReady = false;
    service.mContactGroupMap = service.mContactUtil.getContactGroup();
    if (service.mContactGroupMap == null) {
      Log.e("HtcSpeakerUiService", "getContactGroup fail");
    }
    service.mIsContactGroupReady = true;
    Log.d("HtcSpeakerUiService", "ContactGroupRunnable end");
  }
}
