package com.baidu.voicerecognition.android;

/**
 * Stand-in for an outside cloud speech SDK: the settings of one recognition session, as the
 * platform recognizer behind VoiceRecognitionClient uses them. Settings only the cloud service
 * could honour (NLU, punctuation, sample rate) are accepted and have no effect.
 */
public class VoiceRecognitionConfig {
	/** The input (dictation) property: results come as segments of Candidates. */
	static final int PROP_INPUT = 20000;

	int mProp = PROP_INPUT;
	String mLanguage;
	boolean mVoicePower;
	int mBeginSound;
	int mEndSound;

	public VoiceRecognitionConfig() {
	}

	public void setProp(int prop) {
		mProp = prop;
	}

	public void enableNLU() {
	}

	/** A BCP 47 tag such as "cmn-Hans-CN", handed to the recognizer as its language. */
	public void setLanguage(String language) {
		mLanguage = language;
	}

	/** Whether the input level is measured for getCurrentDBLevelMeter(). */
	public void enableVoicePower(boolean enable) {
		mVoicePower = enable;
	}

	public void disablePunctuation() {
	}

	/** A raw sound resource played when recording starts. */
	public void enableBeginSoundEffect(int rawId) {
		mBeginSound = rawId;
	}

	/** A raw sound resource played when recording ends. */
	public void enableEndSoundEffect(int rawId) {
		mEndSound = rawId;
	}

	public void setSampleRate(int rate) {
	}
}
