package com.htc.HTCSpeaker;

import com.htc.HTCSpeaker.IAudioPowerCallback;
import com.htc.HTCSpeaker.INGFSearchResultCallback;
import com.htc.HTCSpeaker.ISpeechRespStateCallback;
import com.htc.HTCSpeaker.PromptRequest;

/**
 * The engine service: recognition and speech output for the speak UI (initalizeEngine) and for
 * outside clients through VsapiClient (initalizeEngineOutSide).
 */
interface INGFService {
    void initalizeEngine(int launchFrom);
    void finalizeEngine();
    boolean isEngineInitalized();
    void initalizeEngineOutSide();
    void finalizeEngineOutSide();
    void startReg();
    void abort();
    void playPrompt(in PromptRequest prompt);
    void playSpeech(String text);
    void ttsWitchScenario(String text, int scenario, int timeoutMs);
    void pickFromList(String text, in String[] pickList, int timeoutMs);
    void pickFromListbyPromptOutSide(in PromptRequest prompt, in String[] pickList, int timeoutMs);
    void pickFromWakeupCommand(in String[] commands);
    void setEnableNotificationSound(boolean enabled);
    void setDefaultRetryEnabled(boolean enabled);
    void setConfidenceLevel(int level);
    void setByPassingGateConfidence(boolean bypass);
    void setDefaultBluetoothScoEnabled(boolean enabled);
    void setCheckVersionEnabled(boolean enabled);
    void muteTTS(boolean muted);
    int getTTSAudioStreamType();
    boolean isIFlyEngine();
    void regSearchCompletedCallback(INGFSearchResultCallback cb);
    void unregSearchCompletedCallback(INGFSearchResultCallback cb);
    void regSpeechRespStateCallback(ISpeechRespStateCallback cb);
    void unregSpeechRespStateCallback(ISpeechRespStateCallback cb);
    void regIAudioPowerCallback(IAudioPowerCallback cb);
    void unregIAudioPowerCallback(IAudioPowerCallback cb);
}
