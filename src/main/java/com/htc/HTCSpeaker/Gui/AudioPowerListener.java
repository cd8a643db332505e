package com.htc.HTCSpeaker.Gui;

/**
 * AudioPowerListener interface is implemented by the class that wants to be notified when the voice volume is changed.
*/
public interface AudioPowerListener {
    /**
     * Receives each new voice volume value sent by the notifier.
     */
    public void onAudioPowerUpdate(float fVolume);
}
