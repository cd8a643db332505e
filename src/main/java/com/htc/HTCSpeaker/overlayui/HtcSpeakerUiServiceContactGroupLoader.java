/*
 * Loads the contact group map on whatever thread runs it and raises a readiness flag around the
 * load.
 */
package com.htc.HTCSpeaker.overlayui;

import android.util.Log;

class HtcSpeakerUiServiceContactGroupLoader
  implements Runnable
{
  final HtcSpeakerUiService service;
  
  HtcSpeakerUiServiceContactGroupLoader(HtcSpeakerUiService service)
  {
    this.service = service;
  }
  
  @Override
  public void run()
  {
    Log.d("HtcSpeakerUiService", "ContactGroupRunnable start");
    service.mIsContactGroupReady = false;
    service.mContactGroupMap = service.mContactUtil.getContactGroup();
    if (service.mContactGroupMap == null) {
      Log.e("HtcSpeakerUiService", "getContactGroup fail");
    }
    // The ready flag is set even when loading failed, so readers must still check the map for
    // null.
    service.mIsContactGroupReady = true;
    Log.d("HtcSpeakerUiService", "ContactGroupRunnable end");
  }
}
