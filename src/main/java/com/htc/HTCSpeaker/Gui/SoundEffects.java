/*
 * Loads six short earcon sounds into a SoundPool that plays one stream at a time, and plays them
 * by SoundType key. A caller constructs it with a listener, calls init with an audio stream type,
 * waits for the listener to fire once all six loads have reported back, and only then calls play;
 * before that, play just logs. stop halts the most recently started stream. deinit unloads every
 * sample, releases the pool and resets the load state, so init can run again.
 */
package com.htc.HTCSpeaker.Gui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.htc.HTCSpeaker.overlayui.R;

import java.util.HashMap;

public class SoundEffects {

    private String TAG = "SoundEffects";
    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private Context mContext;
    private int mAudioStream = AudioManager.STREAM_MUSIC;
    /**
     * Set by the load listener once mLoadCount reaches SOUND_COUNT; play does nothing while it is
     * false.
     */
    boolean mLoaded = false;
    int mLoadCount = 0;
    /**
     * ID of the last stream returned by play; 0 means nothing was started or play failed, and stop
     * then skips the pool.
     */
    private int mStreamID = 0;
    LoadSoundCompleteListener mListner;

    public class SoundType {
        public static final int SOUND_PROCESSING = 1;
        public static final int SOUND_LISTENING = 2;
        public static final int SOUND_COMPLETE = 3;
        public static final int SOUND_ERROR = 4;
        public static final int SOUND_CONFIRM = 5;
        public static final int SOUND_TIMEOUT = 6;
        /**
         * Must equal the number of load calls in init, because mLoaded becomes true only when the
         * completion counter reaches this value.
         */
        public static final int SOUND_COUNT = 6;
        /**
         * Not a key in mSoundPoolMap, so play(SOUND_NONE) only logs that the sound was not found.
         */
        public static final int SOUND_NONE = -1;
    }
    
    public interface LoadSoundCompleteListener{
        public void onLoadSoundCompleteListener();
    }

    public SoundEffects(Context context, LoadSoundCompleteListener listener) {
        mContext = context;
        mListner = listener;
    }
    
    public int getCurrentAudioStream(){
        return mAudioStream;
    }

    public void init(int streamType) {
        Log.d(TAG, "init +++ "+streamType);  
        mAudioStream = streamType;
        // 1 MAX streams.
        mSoundPool = new SoundPool(1, mAudioStream, 0);

        // status is not checked, so each completion callback, whatever its result, counts toward
        // the six needed to set mLoaded.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                mLoadCount++;
                if (mLoadCount >= SoundType.SOUND_COUNT) {
                    mLoaded = true;
                    if (mListner != null) {
                        mListner.onLoadSoundCompleteListener();
                    }
                }
            }
        });


        // The map holds the sample IDs that load returns at once; the loading itself finishes
        // later, in the listener above.
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mSoundPoolMap.put(SoundType.SOUND_PROCESSING, mSoundPool.load(mContext, R.raw.htc_s6_speak_working, 1));
        mSoundPoolMap.put(SoundType.SOUND_LISTENING, mSoundPool.load(mContext, R.raw.htc_s6_speak_listening, 1));
        mSoundPoolMap.put(SoundType.SOUND_COMPLETE, mSoundPool.load(mContext, R.raw.htc_s6_speak_return, 1));
        mSoundPoolMap.put(SoundType.SOUND_ERROR, mSoundPool.load(mContext, R.raw.htc_s6_speak_error, 1));
        mSoundPoolMap.put(SoundType.SOUND_CONFIRM, mSoundPool.load(mContext, R.raw.htc_speak_earcon_confirm, 1));
        mSoundPoolMap.put(SoundType.SOUND_TIMEOUT, mSoundPool.load(mContext, R.raw.htc_s6_speak_timeout, 1));
    }

    public void deinit() {
        Log.d(TAG, "deinit +++");
        if (mSoundPool != null) {
            // Pauses any playing streams before the samples are unloaded and the pool is released.
            mSoundPool.autoPause();
            mSoundPool.unload(mSoundPoolMap.get(SoundType.SOUND_PROCESSING));
            mSoundPool.unload(mSoundPoolMap.get(SoundType.SOUND_LISTENING));
            mSoundPool.unload(mSoundPoolMap.get(SoundType.SOUND_COMPLETE));
            mSoundPool.unload(mSoundPoolMap.get(SoundType.SOUND_ERROR));
            mSoundPool.unload(mSoundPoolMap.get(SoundType.SOUND_CONFIRM));
            mSoundPool.unload(mSoundPoolMap.get(SoundType.SOUND_TIMEOUT));
            mLoaded = false;
            mSoundPool.release();
            mSoundPool = null;
            // Resetting the counter lets a later init count its six completions from zero again.
            mLoadCount = 0;
        }
    }

    /**
     * repeat sets loop to -1, which SoundPool repeats until stop is called; false gives loop 0,
     * which plays once. Both channels play at 1.0, so loudness follows only the chosen stream's
     * own volume.
     */
    public void play(int Sound, boolean repeat) {
        if (mSoundPool != null && mLoaded) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            float streamVolumeCurrent = audioManager.getStreamVolume(mAudioStream);
            float streamVolumeMax = audioManager.getStreamMaxVolume(mAudioStream);
            float fVolumeSoundPool = 1.0f;
            int loop = 0;

            if (repeat) {
                loop = -1;
            }

            Integer value = mSoundPoolMap.get(Sound);
            if (value != null) {
                Log.d(TAG, "play AudioStream " + mAudioStream + "Volume:" + fVolumeSoundPool);
                // always play at full volume
                mStreamID = mSoundPool.play(mSoundPoolMap.get(Sound), 1.0f, 1.0f, 1, loop, 1.0f);
                // SoundPool returns 0 when play fails; mStreamID then stays 0, so stop will not
                // touch the pool.
                if (mStreamID == 0) {
                    Log.d(TAG, "play sound failed");
                }
            } else {
                Log.d(TAG, "sound pool can not find this sound id" + Sound);
            }
        } else {
            Log.d(TAG, "Sound pool is null or data isn't loaded yet.");
        }

    }

    /**
     * Acts only on the stream ID saved by the last play; pausing before stopping halts the sound
     * at once, even a looping one.
     */
    public void stop() {
        if (mSoundPool != null && mStreamID != 0){
            mSoundPool.pause(mStreamID);
            mSoundPool.stop(mStreamID);
        }
    }
}
