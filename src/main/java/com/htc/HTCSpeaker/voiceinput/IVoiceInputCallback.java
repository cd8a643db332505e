package com.htc.HTCSpeaker.voiceinput;

/**
 * Receives the events of one recognition session from VoiceInput. onError gets the
 * SpeechRecognizer error code. onSpeechInput is called once per final result, with "" and 0 when
 * nothing was recognized. onPartialInput never gets empty text. onAudioPowerChanged gets 10 *
 * 10^(rmsdB/10), truncated.
 */
public interface IVoiceInputCallback {
	/**
	 * When the current session is fail, the callback functions will be invoked
	 * with [value] below.
	 * 
	 * <P>
	 * <B>Value/Object</B> : error code<br>
	 * <B>Callback</B> : onError
	 * <P>
	 * 
	 * @return Void
	 */
	void onError(int value);

	/**
	 * User starts to speak, that is, the volume just goes beyond the threshold.
	 * <P>
	 * <B>Callback</B> : onBeginningOfSpeech
	 * <P>
	 * 
	 * @return Void
	 */
	void onBeginningOfSpeech();

	/**
	 * User stops to speak, that is, the volume just goes below the threshold.
	 * <P>
	 * <B>Callback</B> : onEndOfSpeech
	 * <P>
	 * 
	 * @return Void
	 */
	void onEndOfSpeech();

	/**
	 * When the recording session turned to session active state, the following
	 * callback will be invoked.
	 * <P>
	 * <B>Callback</B> : onReadyForSpeech
	 * <P>
	 * 
	 * @return Void
	 */
	void onReadyForSpeech();

	/**
	 * The callback will be invoked when partial results are returned.
	 * <P>
	 * <B>Callback</B> : onPartialInput
	 * <P>
	 * 
	 * @param inputStr
	 *            recognized result strings
	 * @return Void
	 */
	void onPartialInput(String inputStr);

	/**
	 * The callback will be invoked when the final results are returned.
	 * <P>
	 * <B>Callback</B> : onSpeechInput
	 * <P>
	 * 
	 * @param inputStr
	 *            recognized result strings
	 * @param confident
	 *            confidence of the result, 0 to 100
	 * @return Void
	 */
	void onSpeechInput(String inputStr, int confident);

	/**
	 * When the system receives the sound from microphone, the function will be
	 * notified.
	 * <P>
	 * <B>Callback</B> : onAudioPowerChanged
	 * <P>
	 * 
	 * @param power
	 *            sound power
	 * @return Void
	 */
	void onAudioPowerChanged(int power);

}
