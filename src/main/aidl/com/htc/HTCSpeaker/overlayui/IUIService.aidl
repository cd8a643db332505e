package com.htc.HTCSpeaker.overlayui;

import android.os.Bundle;
import com.htc.HTCSpeaker.overlayui.HTCSpeakerBaseEntry;
import com.htc.HTCSpeaker.overlayui.IActionCallback;
import com.htc.HTCSpeaker.overlayui.IUIServiceCallBack;

/**
 * Calls from the speak activities to the UI service.
 */
interface IUIService {
    void callHelp();
    void exitApp();
    int getTTSAudioStreamType();
    void handleUIRequestMsg(int what);
    void hideAllViews();
    void hideWhenLocked();
    void moveToBackground(int position, boolean animate);
    void moveToForeground(int position, boolean animate);
    void onListViewItemClick(int position);
    void pickFromList(in Bundle bundle);
    void playNotificationSound(boolean play);
    void playSpeech(in Bundle bundle);
    void regActionCallback(IActionCallback callback);
    void unregActionCallback(IActionCallback callback);
    void regUIServiceCallback(IUIServiceCallBack callBack);
    void unregUIServiceCallback(IUIServiceCallBack callBack);
    void setIsReceivedPause(boolean receivedPause);
    void showAllUI();
    void showUI();
    void startLoadingProgress(boolean start);
    void switchDataList(in List<HTCSpeakerBaseEntry> list);
    void ttsWitchScenario(in Bundle bundle);
}
