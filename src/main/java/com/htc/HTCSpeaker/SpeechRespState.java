/*
 * Integer codes for text-to-speech playback and initialization states; each value from 0 to 4 is
 * distinct.
 */
package com.htc.HTCSpeaker;

public class SpeechRespState {
    public static final int TTS_STATE_PLAY_COMPLETED = 0;
    public static final int TTS_STATE_CANCEL = 1;
    public static final int TTS_STATE_PLAY_START = 2;
    public static final int TTS_STATE_INIT_SUCCESSFUL = 3;
    public static final int TTS_STATE_INIT_FAILED = 4;
}
