package com.htc.HTCSpeaker;

/**
 * Speech output notifications from the engine service. The codes are in SpeechRespState.
 */
interface ISpeechRespStateCallback {
    void onTTSStatusNotification(int state);
    void onTTSAudioStreamTypeChanged(int streamType);
}
