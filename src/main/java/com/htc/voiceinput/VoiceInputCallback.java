/*
 * Events a VoiceInput session reports to its client: recognition progress, partial and final text
 * with confidence scaled by 100, SCO link changes and audio power.
 */
package com.htc.voiceinput;

public interface VoiceInputCallback {
    public void onReadyForSpeech();
    public void onBeginningOfSpeech();
    public void onEndOfSpeech();
    public void onError(int error);
    public void onPartialInput(String strText);
    public void onSpeechInput(String strText, int iConfidence);
    public void onBTscoConnect(boolean connect);
    public void onAudioPowerChanged(int power);
}
