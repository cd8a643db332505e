/*
 * Reacts to system and app broadcasts for the speaker service by checking the action against each
 * known one in turn and returning after the first match. Most branches post a message to the
 * service handler, such as exit, unlock or show-all-UI. The cover and Bluetooth branches also
 * update service flags directly. Actions that match none of the branches are ignored.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class HtcSpeakerUiServiceReceiver
  extends BroadcastReceiver
{
  final HtcSpeakerUiService service;
  
  HtcSpeakerUiServiceReceiver(HtcSpeakerUiService service)
  {
    this.service = service;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // A null intent or a null action is ignored.
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if (action == null)
    {
      Log.d("HtcSpeakerUiService", "mReceiver: action is null");
      return;
    }
    Log.d("HtcSpeakerUiService", "mReceiver: action = " + action + ", launchFrom" + service.mLaunchFrom);
    if (action.equals("com.htc.HTCSpeaker.STOP_SPEAK"))
    {
      service.mHandler.sendEmptyMessage(HtcSpeakerUiService.MSG_EXIT_APP);
      return;
    }
    if (action.equals("com.htc.intent.action.Stop_HtcSpeakLauncher"))
    {
      // The app exits on this broadcast only when launch source is 3 and it is not in the
      // foreground; otherwise the broadcast is ignored.
      if ((service.mLaunchFrom == 3) && (!service.mIsShowingForeground)) {
        service.mHandler.sendEmptyMessage(HtcSpeakerUiService.MSG_EXIT_APP);
      }
      return;
    }
    if (action.equals("android.intent.action.USER_PRESENT"))
    {
      Log.d("HtcSpeakerUiService", "mIsNoLockScreen=" + service.mIsNoLockScreen + ", mIsShowingForeground = " + service.mIsShowingForeground + ", mIsKeyguardShow = " + service.mIsKeyguardShow);
      // The user-present flag and the unlock message apply only to launch source 3.
      if (service.mLaunchFrom == 3)
      {
        service.mIsReceivedUserPresent = true;
        // Removing any pending MSG_UNLOCK_SCREEN first keeps at most one queued when USER_PRESENT
        // repeats.
        service.mHandler.removeMessages(HtcSpeakerUiService.MSG_UNLOCK_SCREEN);
        service.mHandler.sendEmptyMessage(HtcSpeakerUiService.MSG_UNLOCK_SCREEN);
      }
      return;
    }
    if (action.equals("com.htc.cover.closed"))
    {
      boolean state = intent.getBooleanExtra("state", false);
      Log.d("HtcSpeakerUiService", "state = " + state);
      service.mIsCoveredByDotMatrix = state;
      // MSG_SHOW_ALL_UI is sent only when the cover opens (state false) before a result arrived; a missing
      // extra counts as opened.
      if ((!state) && (!service.mIsGotResult)) {
        service.mHandler.sendEmptyMessage(HtcSpeakerUiService.MSG_SHOW_ALL_UI);
      }
      return;
    }
    if (action.equals("android.intent.action.SCREEN_OFF"))
    {
      // Screen off always ends the app, whatever the launch source.
      service.mHandler.sendEmptyMessage(HtcSpeakerUiService.MSG_EXIT_APP);
      return;
    }
    if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"))
    {
      // A missing extra gives -1, which matches no branch below, so the flag keeps its value. The
      // same holds for any state other than 0, 1 and 2.
      int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
      if (state == 2)
      {
        Log.d("HtcSpeakerUiService", "Bluetooth Headset: CONNECTEDED");
        service.mbBTconnected = true;
        return;
      }
      if (state == 0)
      {
        Log.d("HtcSpeakerUiService", "Bluetooth Headset: DISCONNECTED");
        service.mbBTconnected = false;
        return;
      }
      if (state == 1)
      {
        Log.d("HtcSpeakerUiService", "Bluetooth Headset: CONNECTING");
        service.mbBTconnected = false;
        return;
      }
    }
  }
}
