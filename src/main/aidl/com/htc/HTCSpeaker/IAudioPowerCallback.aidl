package com.htc.HTCSpeaker;

/**
 * Input level updates from the engine service while it listens.
 */
interface IAudioPowerCallback {
    void onAudioPowerUpdate(float power);
}
