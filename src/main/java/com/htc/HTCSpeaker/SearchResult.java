package com.htc.HTCSpeaker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The n-best hits of one recognition, as parallel arrays: entry i of each array belongs to hit i.
 * The codes of action and category are those HTCSpeakerActionBuilder and the overlays read.
 */
public class SearchResult implements Parcelable {
	private int[] mAction;
	private int[] mConfidence;
	private int[] mExtraConfidence;
	private String[] mData;
	private int[] mCategory;

	/**
	 * The arrays are stored, not copied.
	 */
	public SearchResult(int[] action, int[] confidence, int[] extraConfidence, String[] data,
			int[] category) {
		mAction = action;
		mConfidence = confidence;
		mExtraConfidence = extraConfidence;
		mData = data;
		mCategory = category;
	}

	SearchResult(Parcel in) {
		mAction = in.createIntArray();
		mConfidence = in.createIntArray();
		mExtraConfidence = in.createIntArray();
		mData = in.createStringArray();
		mCategory = in.createIntArray();
	}

	public int[] getAction() {
		return mAction;
	}

	public int[] getConfidence() {
		return mConfidence;
	}

	public int[] getExtraConfidence() {
		return mExtraConfidence;
	}

	public String[] getData() {
		return mData;
	}

	public int[] getCategory() {
		return mCategory;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Null arrays stay null on the receiving side.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(mAction);
		dest.writeIntArray(mConfidence);
		dest.writeIntArray(mExtraConfidence);
		dest.writeStringArray(mData);
		dest.writeIntArray(mCategory);
	}

	public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
		public SearchResult createFromParcel(Parcel in) {
			return new SearchResult(in);
		}

		public SearchResult[] newArray(int size) {
			return new SearchResult[size];
		}
	};
}
