/*
 * Holds a spoken prompt, a list of choices and a TTS stream type. Both setting and getting the
 * list make a fresh copy, so later edits by the caller do not leak in or out.
 */
package com.htc.HTCSpeaker;

public class PickRequest {

	String mStrSpeech;

	String[] mAryPickList;

	int mTtsStreamType;

	public PickRequest(String strSpeech, String[] aryPickList,
			int ttsStreamType) {
		// If either argument is null, every field is left at its default, including a stream type
		// of 0.
		if ((strSpeech == null) || aryPickList == null) {
			return;
		}

		mStrSpeech = strSpeech;

		int n = aryPickList.length;
		mAryPickList = new String[n];
		System.arraycopy(aryPickList, 0, mAryPickList, 0, n);

		mTtsStreamType = ttsStreamType;
	}

	public PickRequest() {
	}

	public void setSpeech(String strSpeech) {
		if (strSpeech != null) {
			mStrSpeech = strSpeech;

		}
	}

	public void setPickList(String[] strPickList) {
		if (strPickList != null) {
			int n = strPickList.length;
			mAryPickList = new String[n];
			System.arraycopy(strPickList, 0, mAryPickList, 0, n);
		}
	}

	public String getSpeech() {
		return mStrSpeech;
	}

	/**
	 * Returns null both when no list is set and when the list is empty, never an empty array.
	 */
	public String[] getPickList() {
		String[] aryStrPickList = null;

		if (mAryPickList != null) {
			int n = mAryPickList.length;
			if (n != 0) {
				aryStrPickList = new String[n];

				System.arraycopy(mAryPickList, 0, aryStrPickList, 0, n);
			}
		}

		return aryStrPickList;
	}

	public int getTtsStreamType() {
		return mTtsStreamType;
	}
};
