package com.htc.hfm;

import android.os.Bundle;
import com.htc.hfm.IHfmServiceCallback;
import com.htc.hfm.Speech;

/**
 * Binder interface of HfmService for client apps; IHfmServiceHMS has the same methods plus
 * setCheckVersionEnabled.
 */
interface IHfmService {
    int reserveService(String sessionId, String actName, in Bundle appInfo, int timeout, int priority);
    int releaseService(String sessionId);
    int cancelReservation(String sessionId);
    void speak(String sessionId, in Speech[] text, boolean flipToAbort);
    void selectCommand(String sessionId, in Speech[] prompt, in Speech[] pickList, boolean flipToAbort);
    void abort(String sessionId);
    void startWakeUpMode(String sessionId, in Speech text, int mode);
    void stopWakeUpMode(String sessionId);
    void testWakeUpPhrase(String sessionId, String phrase);
    float getAudioPower();
    String connect(String name, IHfmServiceCallback callback);
    void disconnect(String sessionId);
    void resetTimeout(String sessionId);
    void setNotificationSoundEnabled(String sessionId, boolean enabled);
    void setDefaultRetryEnabled(String sessionId, boolean enabled);
    void setConfidenceLevel(String sessionId, int confidence);
    void selectWakeupCommand(String sessionId, in Speech[] pickList);
    void setDefaultBluetoothScoEnabled(String sessionId, boolean enabled);
}
