package com.ixnotec.vsuite.vsapi;

/**
 * The phrases of one recognition, best first, with one confidence for the whole result.
 */
public class RecogResult {
	private String[] mData;
	private int mConfidence;

	/**
	 * The array is stored, not copied.
	 */
	public RecogResult(String[] data, int confidence) {
		mData = data;
		mConfidence = confidence;
	}

	/**
	 * Number of phrases; 0 when there is no data.
	 */
	public int count() {
		return (mData != null) ? mData.length : 0;
	}

	public int getConfidence() {
		return mConfidence;
	}

	public String get(int index) {
		return mData[index];
	}
}
