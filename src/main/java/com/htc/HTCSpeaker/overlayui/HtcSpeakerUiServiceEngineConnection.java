/*
 * Handles the binding to the speech engine service. On connect it stores the engine interface and
 * sets notification sound, TTS muting and gate confidence according to the launch source. It then
 * registers the service's audio-power, search-completed and speech-response callbacks and records
 * launch and locale data. On disconnect it drops the interface and exits the app.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.HTCSpeaker.INGFService;

import java.util.Locale;

class HtcSpeakerUiServiceEngineConnection
  implements ServiceConnection
{
  final HtcSpeakerUiService service;
  
  HtcSpeakerUiServiceEngineConnection(HtcSpeakerUiService service)
  {
    this.service = service;
  }
  
  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    if (binder == null)
    {
      Log.e("HtcSpeakerUiService", "VRService service is null");
      return;
    }
    Log.d("HtcSpeakerUiService", "mNGFService connected");
    service.mNGFService = INGFService.Stub.asInterface(binder);
    try
    {
      service.mIsIFlyEngine = service.mNGFService.isIFlyEngine();
      // With launch source 3, TTS stays muted unless the UI is in the foreground. A wake lock of
      // 30000 is requested only for the iFly engine, and only when a UI callback is registered.
      if (service.mLaunchFrom == 3)
      {
        service.mNGFService.setEnableNotificationSound(true);
        if (service.isShowingForeground()) {
          service.mNGFService.muteTTS(false);
        } else {
          service.mNGFService.muteTTS(true);
        }
        service.mNGFService.setByPassingGateConfidence(false);
        if ((service.mIsIFlyEngine) && (service.mIuiServiceCallBack != null)) {
          service.mIuiServiceCallBack.acquireWakeLock(30000L);
        }
      }
      else
      {
        service.mNGFService.setEnableNotificationSound(true);
        service.mNGFService.muteTTS(false);
      }
      service.mNGFService.regIAudioPowerCallback(service.mAudioPowerCB);
      service.mNGFService.regSearchCompletedCallback(service.onSearchCompleted);
      service.mNGFService.regSpeechRespStateCallback(service.onSpeechResp);
      service.addBILaunchData(service.mLaunchFrom);
      service.addBILocalData(Locale.getDefault());
    }
    catch (RemoteException e)
    {
      // A RemoteException at any step skips all later steps, including the callback registrations.
      e.printStackTrace();
    }
  }
  
  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    Log.d("HtcSpeakerUiService", "mNGFService disconnected");
    service.mNGFService = null;
    service.exitApp();
  }
}
