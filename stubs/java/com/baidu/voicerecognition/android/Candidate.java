package com.baidu.voicerecognition.android;

/**
 * Stand-in for an outside cloud speech SDK: one recognized alternative of a speech segment.
 */
public class Candidate {
	private final String mWord;

	public Candidate(String word) {
		mWord = word;
	}

	public String getWord() {
		return mWord;
	}

	@Override
	public String toString() {
		return mWord;
	}
}
