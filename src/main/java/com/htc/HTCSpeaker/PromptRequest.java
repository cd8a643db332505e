/*
 * Describes one prompt as raw audio bytes with a format, a numeric id, or text for local or
 * network TTS. It is built only through the static factories or from a Parcel. Only the type, that
 * type's own fields and the stream type cross a parcel. Volume, speed and beep are not written, so
 * a received copy has them at their defaults.
 */
package com.htc.HTCSpeaker;

import android.os.Parcel;
import android.os.Parcelable;

public class PromptRequest implements Parcelable {
	private PromptRequest() {
	}

	private int mType;
	public static final int PROMPT_TYPE_DATA = 1;
	public static final int PROMPT_TYPE_ID = 2;
	public static final int PROMPT_TYPE_TTS = 3;
	public static final int PROMPT_TYPE_NETWORK_TTS = 4;

	// Data-based type
	private int mId;
	private byte[] mData;
	private int mDataFormat;

	// Text-based type
	private String mText;
	private int ttsVolume;
	private int ttsSpeed;
	/**
	 * Stays Integer.MIN_VALUE unless setTtsStreamType is called, and it is parcelled as is.
	 */
	private int mTtsStreamType = Integer.MIN_VALUE;

	private boolean mBeep;

	// Data-based type
	public static final int PROMPT_DATA_PCM_8K = 1;
	public static final int PROMPT_DATA_PCM_16K = 2;
	public static final int PROMPT_DATA_AMR = 3;
	public static final int PROMPT_DATA_SPEEX = 4;

	public static final int PROMPT_DATA_SPEEX_WB = 5;
	public static final int PROMPT_DATA_SPEEX_UWB = 6;

	public int describeContents() {
		return 0;
	}

	/**
	 * Layout is type, then the fields for that type, then the stream type. For example,
	 * newFromTts("hi") writes int 3, the string, and then the stream int. An unknown type writes
	 * only the type and the stream.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mType);
		switch (mType) {
		case PROMPT_TYPE_DATA:
			dest.writeInt(mDataFormat);
			dest.writeByteArray(mData);
			break;
		case PROMPT_TYPE_ID:
			dest.writeInt(mId);
			break;
		case PROMPT_TYPE_TTS:
		case PROMPT_TYPE_NETWORK_TTS:
			dest.writeString(mText);
			break;
		}
		// ttsVolume, ttsSpeed and mBeep are not written here.
		dest.writeInt(mTtsStreamType);
	}

	/**
	 * Must read in exactly the order writeToParcel writes. If the order differs, later values are
	 * taken from the wrong bytes.
	 */
	public void readFromParcel(Parcel in) {
		mType = in.readInt();
		switch (mType) {
		case PROMPT_TYPE_DATA:
			mDataFormat = in.readInt();
			mData = in.createByteArray();
			break;
		case PROMPT_TYPE_ID:
			mId = in.readInt();
			break;
		case PROMPT_TYPE_TTS:
		case PROMPT_TYPE_NETWORK_TTS:
			mText = in.readString();
			break;
		}
		mTtsStreamType = in.readInt();
	}

	/**
	 * Used by CREATOR. The no-argument constructor stays private for the factories.
	 */
	PromptRequest(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<PromptRequest> CREATOR = new Parcelable.Creator<PromptRequest>() {
		public PromptRequest createFromParcel(Parcel in) {
			return new PromptRequest(in);
		}

		public PromptRequest[] newArray(int size) {
			return new PromptRequest[size];
		}
	};

	/**
	 * Stores the caller's array itself rather than a copy, and getData hands that same array back.
	 */
	public static PromptRequest newFromData(int format, byte[] data) {
		PromptRequest pr = new PromptRequest();
		pr.mType = PROMPT_TYPE_DATA;
		pr.mData = data;
		pr.mDataFormat = format;
		return pr;
	}

	public static PromptRequest newFromId(int id) {
		PromptRequest pr = new PromptRequest();
		pr.mType = PROMPT_TYPE_ID;
		pr.mId = id;
		return pr;
	}

	public static PromptRequest newFromTts(String text) {
		PromptRequest pr = new PromptRequest();
		pr.mType = PROMPT_TYPE_TTS;
		pr.mText = text;
		return pr;
	}
	
	public static PromptRequest newFromNetworkTts(String text) {
        PromptRequest pr = new PromptRequest();
        pr.mType = PROMPT_TYPE_NETWORK_TTS;
        pr.mText = text;
        return pr;
    }

	public int getType() {
		return mType;
	}

	public int getId() {
		return mId;
	}

	public byte[] getData() {
		return mData;
	}

	public int getDataFormat() {
		return mDataFormat;
	}

	public String getText() {
		return mText;
	}

	public int getTtsVolume() {
		return ttsVolume;
	}

	public void setTtsVolume(int volume) {
		this.ttsVolume = volume;
	}

	public int getTtsSpeed() {
		return ttsSpeed;
	}

	public void setTtsSpeed(int ttsSpeed) {
		this.ttsSpeed = ttsSpeed;
	}

	public int getTtsStreamType() {
		return mTtsStreamType;
	}

	public void setTtsStreamType(int stream) {
		mTtsStreamType = stream;
	}

	public boolean getBeep() {
		return mBeep;
	}

	public void setBeep(boolean bBeep) {
		mBeep = bBeep;
	}
}
