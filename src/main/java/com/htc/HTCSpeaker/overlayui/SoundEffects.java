/*
 * Wraps a SoundPool that holds one clip. init builds the pool on the chosen stream and starts an
 * asynchronous load; the load listener counts completions, and once SOUND_COUNT is reached it
 * marks the data loaded and notifies the listener. play does nothing until then, stop halts only
 * the most recent stream, and deinit releases the pool and resets the counters so init can run
 * again.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class SoundEffects {
	private String TAG = "SoundEffects";
	private Context mContext;
	/**
	 * Set only by the load callback and cleared by deinit; play checks it.
	 */
	boolean mLoaded = false;
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	/**
	 * Compared with SOUND_COUNT to decide when every clip has loaded.
	 */
	int mLoadCount = 0;
	LoadSoundCompleteListener mListner;
	/**
	 * Holds the stream of the last play call; 0 means nothing started or the play failed, as
	 * SoundPool.play returns 0 on failure.
	 */
	private int mStreamID = 0;
	private int mAudioStream = AudioManager.STREAM_MUSIC;
	
	public class SoundType
	{
		public static final int SOUND_NONE = -1;
		public static final int SOUND_MATCH_CONTACT = 1; 
		/**
		 * The number of clips loaded, also used as the pool's maximum number of simultaneous
		 * streams.
		 */
		public static final int SOUND_COUNT =1;
	}
	
	public interface LoadSoundCompleteListener
	{
		void onLoadSoundCompleteListener();
	}
	
	public SoundEffects (Context context, LoadSoundCompleteListener listener )
	{
		mContext = context;
		mListner = listener;
	}
	public int getCurrentAudioStream()
	{
		return mAudioStream;
	}
	public void init(int stream)
	{
		Log.d(TAG , "init +++ " + stream);
		mAudioStream = stream;
		mSoundPool   = new SoundPool (SoundType.SOUND_COUNT ,stream ,0);
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// Counts each completion callback, whatever its status.
				mLoadCount ++;
				if( mLoadCount >= SoundType.SOUND_COUNT)
				{
					mLoaded = true; 
					if( mListner != null)
						mListner.onLoadSoundCompleteListener();
				}
			}});
		mSoundPoolMap = new HashMap<Integer ,Integer>();
		// The sample id from load is stored under the sound type so that play can look it up by
		// type.
		mSoundPoolMap.put(SoundType.SOUND_MATCH_CONTACT, mSoundPool.load(mContext, R.raw.htc_s6_speak_return, 1));
	}
	
	public void deinit()
	{
		Log.d(TAG , "deinit +++");
		// A deinit before init does nothing, because the pool is still null.
		if( mSoundPool != null)
		{
			mSoundPool.autoPause();
			mSoundPool.unload(mSoundPoolMap.get(SoundType.SOUND_MATCH_CONTACT));
			mLoaded = false;
			mSoundPool.release();
			mSoundPool = null;
			mLoadCount = 0;
		}
	}
	
	public void play(int ty ,boolean loop)
	{	
		if ( mSoundPool == null || mLoaded == false)
		{
			Log.d(TAG , "Sound pool is null or data isn't loaded yet.");
			return;
		}
		int loopTimes = 0;
		if ( loop == true)
			loopTimes = -1;
		Integer soundId = mSoundPoolMap.get(ty);
		
		if (soundId != null)
		{
			Log.d(TAG , "play AudioStream " + mAudioStream + "Volume:"+1.0f);

			// Full volume on both channels, priority 1 and normal rate.
			mStreamID = mSoundPool.play(soundId,1.0f,1.0f,1,loopTimes, 1.0f);

			if( mStreamID == 0)
				Log.d(TAG , "play sound failed");
		}	
		else
			Log.d(TAG , "sound pool can not find this sound id" + ty);
	}
	public void stop()
	{
		// Only the most recent stream is tracked, so earlier streams keep playing.
		if( mSoundPool == null || mStreamID == 0)
			return;

		mSoundPool.stop(mStreamID);
	}
}
