package com.htc.hfm;

/**
 * Results and events HfmService reports to a connected client.
 */
interface IHfmServiceCallback {
    void onReserveServiceComplete(int status);
    void onSpeakComplete(int status);
    void onSelectCommandComplete(int status, String command);
    void onAbortComplete(int status);
    void onTimeout();
    void onInterrupt();
    void onHfmShutdown();
    void onWakeUpModeComplete(int status);
    void onTestWakeUpPhraseComplete(int status);
    void onStartRecording();
    void onStopRecording();
}
