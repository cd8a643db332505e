/*
 * Implements the IUIService binder interface for HtcSpeakerUiService by turning each remote call
 * into work on the service. Most methods post a message code to service.mHandler, sometimes with a
 * Bundle, a position or a flag, so the work runs on the handler's thread rather than on the binder
 * thread that delivered the call. A few methods read or write service fields directly instead: the
 * help, pause and foreground flags and the registered UI callback. The stream type query and
 * action callback registration go straight to the engine interface and the mRegAction holder.
 */
package com.htc.HTCSpeaker.overlayui;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class HtcSpeakerUiServiceBinder
  extends IUIService.Stub
{
  /**
   * Shared service whose handler, flags and callbacks every method here reads or changes.
   */
  final HtcSpeakerUiService service;
  
  HtcSpeakerUiServiceBinder(HtcSpeakerUiService service)
  {
    this.service = service;
  }
  
  @Override
  public void callHelp()
  {
    // Toggles help: hides it when it is already showing, shows it otherwise.
    if (service.mIsShowingHelp)
    {
      service.mHandler.sendEmptyMessage(HtcSpeakerUiService.MSG_HIDE_HELP_PAGE);
      return;
    }
    service.mHandler.sendEmptyMessage(HtcSpeakerUiService.MSG_SHOW_HELP_PAGE);
  }
  
  @Override
  public void exitApp()
  {
    service.mHandler.sendEmptyMessage(HtcSpeakerUiService.MSG_EXIT_APP);
  }
  
  @Override
  public int getTTSAudioStreamType()
    throws RemoteException
  {
    Log.d("HtcSpeakerUiService", "IUIService: getTTSAudioStreamType +++");
    // The engine field is cleared when the engine disconnects, and then the fallback value 3 is
    // returned without asking the engine.
    if (service.mNGFService != null) {
      return service.mNGFService.getTTSAudioStreamType();
    }
    return 3;
  }
  
  @Override
  public void handleUIRequestMsg(int what)
  {
    // The code is forwarded unchecked, so a remote caller can trigger any handler message by its
    // code.
    service.mHandler.sendEmptyMessage(what);
  }
  
  @Override
  public void hideAllViews()
    throws RemoteException
  {
    Log.d("HtcSpeakerUiService", "IUIService: hideAllViews +++");
    // Without a registered UI callback nothing changes, not even the foreground flag. With one,
    // the flag is cleared and hide() is called directly on the binder thread.
    if (service.mIuiServiceCallBack != null)
    {
      service.mIsShowingForeground = false;
      service.mIuiServiceCallBack.hide();
    }
  }
  
  @Override
  public void hideWhenLocked()
  {
    service.mHandler.sendEmptyMessage(HtcSpeakerUiService.MSG_HIDE_WHEN_LOCKED);
  }
  
  @Override
  public void moveToBackground(int position, boolean animate)
  {
    // The service has no move of its own, so the call is only logged.
    Log.d("HtcSpeakerUiService", "IUIService: moveToBackground +++");
  }
  
  @Override
  public void moveToForeground(int position, boolean animate)
  {
    // The service has no move of its own, so the call is only logged.
    Log.d("HtcSpeakerUiService", "IUIService: moveToForeground +++");
  }
  
  @Override
  public void onListViewItemClick(int position)
  {
    // The list position travels in arg1, and arg2 is fixed at -1.
    service.mHandler.sendMessage(service.mHandler.obtainMessage(HtcSpeakerUiService.MSG_ITEM_CLICK, position, -1));
  }
  
  @Override
  public void pickFromList(Bundle bundle)
  {
    // The caller's Bundle becomes the message data, so the handler reads the pick details from
    // getData().
    Message message = service.mHandler.obtainMessage();
    message.what = HtcSpeakerUiService.MSG_PICK_FROM_LIST;
    message.setData(bundle);
    service.mHandler.sendMessage(message);
  }
  
  @Override
  public void playNotificationSound(boolean play)
  {
    // The flag is boxed into the message's obj, so the handler receives a Boolean rather than an
    // int argument.
    service.mHandler.sendMessage(service.mHandler.obtainMessage(HtcSpeakerUiService.MSG_PLAYNOTIFICATION_SOUND, Boolean.valueOf(play)));
  }
  
  @Override
  public void playSpeech(Bundle bundle)
  {
    Message message = service.mHandler.obtainMessage();
    message.what = HtcSpeakerUiService.MSG_PLAY_TTS_BY_TEXT;
    message.setData(bundle);
    service.mHandler.sendMessage(message);
  }
  
  @Override
  public void regActionCallback(IActionCallback callback)
  {
    Log.d("HtcSpeakerUiService", "IUIService: regActionCallback +++");
    // A null callback, or a missing mRegAction holder, makes the call a no-op apart from the first
    // log line.
    if ((callback == null) || (service.mRegAction == null)) {
      return;
    }
    Log.d("HtcSpeakerUiService", "IUIService: regActionCallback");
    service.mRegAction.register(callback);
  }
  
  @Override
  public void regUIServiceCallback(IUIServiceCallBack callBack)
  {
    // The callback is stored before message 18 is posted, so the handler already sees the new
    // callback when it processes that message.
    service.mIuiServiceCallBack = callBack;
    service.mHandler.sendEmptyMessage(18);
  }
  
  @Override
  public void setIsReceivedPause(boolean receivedPause)
  {
    service.mIsReceivedPause = receivedPause;
  }
  
  @Override
  public void showAllUI()
  {
    service.mHandler.sendEmptyMessage(HtcSpeakerUiService.MSG_SHOW_ALL_UI);
  }
  
  @Override
  public void showUI()
  {
    Log.d("HtcSpeakerUiService", "IUIService: showUI +++");
    service.mHandler.sendEmptyMessage(HtcSpeakerUiService.MSG_SHOW_SERVICE_UI);
  }
  
  @Override
  public void startLoadingProgress(boolean start)
  {
    if (start)
    {
      service.mHandler.sendEmptyMessage(HtcSpeakerUiService.MSG_SHOW_LOADING_PROGRESS);
      return;
    }
    service.mHandler.sendEmptyMessage(HtcSpeakerUiService.MSG_HIDE_LOADING_PROGRESS);
  }
  
  @Override
  public void switchDataList(List<HTCSpeakerBaseEntry> list)
  {
    Message message = service.mHandler.obtainMessage();
    Bundle bundle = new Bundle();
    // putParcelableArrayList takes an ArrayList, so the list passed in must be one for this cast
    // to succeed.
    bundle.putParcelableArrayList("data_list", (ArrayList)list);
    message.setData(bundle);
    message.what = HtcSpeakerUiService.MSG_SWITCH_DATALIST;
    service.mHandler.sendMessage(message);
  }
  
  @Override
  public void ttsWitchScenario(Bundle bundle)
  {
    Message message = service.mHandler.obtainMessage();
    message.setData(bundle);
    message.what = HtcSpeakerUiService.MSG_TTS_WITCH_SCENARIO;
    service.mHandler.sendMessage(message);
  }
  
  @Override
  public void unregActionCallback(IActionCallback callback)
  {
    Log.d("HtcSpeakerUiService", "IUIService: unregActionCallback +++");
    if ((callback == null) || (service.mRegAction == null)) {
      return;
    }
    Log.d("HtcSpeakerUiService", "IUIService: unregActionCallback");
    service.mRegAction.unregister(callback);
  }
  
  @Override
  public void unregUIServiceCallback(IUIServiceCallBack callBack)
  {
    // The argument is ignored and whatever callback is stored is cleared. After that, hideAllViews
    // and the wake-lock request on engine connect are skipped.
    service.mIuiServiceCallBack = null;
  }
}
