package com.htc.hfm;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * One prompt or pick-list entry handed to HfmService. The speech type says which fields count:
 * 701 text, 702 audio bytes in one of the audio types 801-806, 703 text read from a string
 * resource, 704 a named prompt given by its file name.
 */
public class Speech implements Parcelable {
    private int mSpeechType;
    private int mAudioType;
    private String mText;
    private String mFilename;
    private byte[] mAudio;
    // string resource of a 703 speech, read into mText by convert
    private int mResId;

    private Speech(int speechType) {
        mSpeechType = speechType;
    }

    private Speech(Parcel in) {
        mSpeechType = in.readInt();
        mAudioType = in.readInt();
        mText = in.readString();
        mFilename = in.readString();
        mAudio = in.createByteArray();
        mResId = in.readInt();
    }

    public static Speech createSpeechFromTextResource(int resId) {
        Speech speech = new Speech(703);
        speech.mResId = resId;
        return speech;
    }

    /**
     * Reads the text of a resource speech, so that getText returns it; other speeches are left as
     * they are. A missing resource is reported as an IOException.
     */
    public void convert(Context context) throws IOException {
        if (mSpeechType == 703) {
            try {
                mText = context.getResources().getString(mResId);
            } catch (Resources.NotFoundException e) {
                throw new IOException("no text resource " + mResId, e);
            }
        }
    }

    public int getSpeechType() {
        return mSpeechType;
    }

    public int getAudioType() {
        return mAudioType;
    }

    public String getText() {
        return mText;
    }

    public String getFilename() {
        return mFilename;
    }

    public byte[] getAudio() {
        return mAudio;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSpeechType);
        dest.writeInt(mAudioType);
        dest.writeString(mText);
        dest.writeString(mFilename);
        dest.writeByteArray(mAudio);
        dest.writeInt(mResId);
    }

    public static final Parcelable.Creator<Speech> CREATOR = new Parcelable.Creator<Speech>() {
        public Speech createFromParcel(Parcel in) {
            return new Speech(in);
        }

        public Speech[] newArray(int size) {
            return new Speech[size];
        }
    };
}
