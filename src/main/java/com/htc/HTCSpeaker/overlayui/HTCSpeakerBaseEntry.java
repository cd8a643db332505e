/*
 * Parcelable entry holding an index, a primary and a secondary string, and a highlight flag, all
 * as public fields. writeToParcel and readFromParcel use the same field order, and CREATOR
 * rebuilds entries through the Parcel constructor.
 */
package com.htc.HTCSpeaker.overlayui;

import android.os.Parcel;
import android.os.Parcelable;

public class HTCSpeakerBaseEntry implements Parcelable {
	public int mIndex;
	public String mPrimary;
	public String mSecondary;
	public boolean mCanBeHightlight;

	/**
	 * Highlight defaults to true in this form.
	 */
	public HTCSpeakerBaseEntry(int index, String primary, String secondart) {
		mIndex = index;
		mPrimary = primary;
		mSecondary = secondart;
		mCanBeHightlight = true;
	}

	public HTCSpeakerBaseEntry(int index, String primary, String secondart,
			boolean highlight) {
		mIndex = index;
		mPrimary = primary;
		mSecondary = secondart;
		mCanBeHightlight = highlight;
	}

	/**
	 * Rebuilds an entry, including mCanBeHightlight, from a parcel written by writeToParcel.
	 */
	public HTCSpeakerBaseEntry(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reads must follow writeToParcel's order exactly: int, two strings, then the highlight flag.
	 */
	public void readFromParcel(Parcel in) {

		mIndex = in.readInt();
		mPrimary = in.readString();
		mSecondary = in.readString();
		mCanBeHightlight = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		// 0 means the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mIndex);
		dest.writeString(mPrimary);
		dest.writeString(mSecondary);
		// The flag goes out as 1 or 0, and readFromParcel turns it back into a boolean with != 0.
		dest.writeInt(mCanBeHightlight ? 1 : 0);
	}

	/**
	 * Android finds this static field by the name CREATOR when it unmarshals entries, for example
	 * from Bundle or Intent extras.
	 */
	public static final Parcelable.Creator<HTCSpeakerBaseEntry> CREATOR = new Parcelable.Creator<HTCSpeakerBaseEntry>() {
		@Override
		public HTCSpeakerBaseEntry createFromParcel(Parcel in) {
			return new HTCSpeakerBaseEntry(in);
		}

		@Override
		public HTCSpeakerBaseEntry[] newArray(int size) {
			// The array's elements start as null.
			return new HTCSpeakerBaseEntry[size];
		}
	};
}
