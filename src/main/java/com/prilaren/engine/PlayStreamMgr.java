package com.prilaren.engine;

/**
 * Purpose: Java wrapper for call native library of PrilarenTTS SDK.
 */
 
public class PlayStreamMgr {
	
	/**
	 *  The structure of TTS audio callback.
	 */
	public static interface AudioCallback {	
		/**
		 *  Description: audio callback for tts engine
		 *  @param  int format
		 *  - the audio format type which currently support is only PlayStreamMgr.STREAM_AUDIO_TYPE_TTS.
		 *  @param  int channel
		 *  - the audio channel which currently support is only mono.
		 *  @param byte[] buff
		 *  - tts audio buffer, format S16_LE, if fail, set NULL.
		 *  @param  int buffSize
		 *  - tts audio buffer size(in byte), 0 if include in buffer.
		 *  @return int
		 *  - if user want to stop writting buffer to audio device, return value could be constant <i>TTS_RET_WAV_OUT_STOP</i>, <br/>
		 *  otherwise, return value could be constant <i>TTS_RET_OK</i>
		 */
		public int audioCallbackMethod(int format, int channel, byte[] buff, int buffSize);
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Constants of audio stream type.                                              //
	//////////////////////////////////////////////////////////////////////////////////
	
	public static final int STREAM_AUDIO_TYPE_ERROR	= -1;
	/**
	 * Defined stream types are 1, 3, 4 and 5. No type 2 exists, and -1 marks an error, so a switch
	 * over the callback's format argument needs a default branch.
	 */
	public static final int STREAM_AUDIO_TYPE_TTS	= 1; /** < for tts speak() callback */	
	public static final int STREAM_AUDIO_TYPE_FILE	= 3; /** < for tts speakFile() callback  */	
	public static final int STREAM_AUDIO_TYPE_BUFFER= 4; /** < for tts speakBuff() callback  */
	public static final int STREAM_AUDIO_TYPE_SIL	= 5; /** < for tts engine from silence period */	
		
	
	//////////////////////////////////////////////////////////////////////////////////
	// Constants of wav outwav return value.                                        //
	//////////////////////////////////////////////////////////////////////////////////	
	
	public static final int TTS_RET_OK		= 0;	/** < path can process current normal buffer */
	/**
	 * This is the value audioCallbackMethod returns to stop output. runCallbackMethod passes it
	 * back unchanged.
	 */
	public static final int TTS_RET_WAV_OUT_STOP	=-4;	/** < caller call 'stopPlay' in callback function */
	public static final int TTS_RET_WAV_FMT_ERROR	=-7;	/** < unknow/different wave buffer format */
	public static final int TTS_RET_FILE_ERROR	=-8;	/** < speakFile() process file error */	
	public static final int TTS_RET_MEMORY_FAIL	=-9;	/** < speakBuff() can not allocate memory */
	public static final int TTS_RET_PARAM_ERROR	=-10;	
	/**
	 * These two codes lie far outside the -4 to -10 run, so a range check over that run misses
	 * them.
	 */
	public static final int TTS_RET_EXPIRED		=-1000;
	public static final int TTS_RET_UNKNOW_ERR	=-3000;	/** < uncaught exception */

	//////////////////////////////////////////////////////////////////////////////////
	// Constants of common return value.                                            //
	//////////////////////////////////////////////////////////////////////////////////	

	public static final int TTS_RET_DONE		=-6;	/** < stopPlay(), set status to stop and not wait all buffer play finished */
	/**
	 * DONE (-6) and NO_TTS (-5) fill the gap in the wav codes, which together run from -4 to -10
	 * with no value used twice. A new code must not reuse any of these numbers.
	 */
	public static final int TTS_RET_NO_TTS		=-5;	/** < no tts engine running */

	
	//common constants
	public static final int TTS_TYPE_NORMAL 	= 0;
	/**
	 * Text types run 0 to 10 without gaps. A new type would take 11, since every lower value is
	 * already taken.
	 */
	public static final int TTS_TYPE_NAME 		= 1;
	public static final int TTS_TYPE_TIME 		= 2;
	public static final int TTS_TYPE_DATE 		= 3;
	public static final int TTS_TYPE_WEEKDAY 	= 4;
	public static final int TTS_TYPE_ORDINAL 	= 5;
	public static final int TTS_TYPE_WORD 		= 6;
	public static final int TTS_TYPE_PROMPT 	= 7;
	public static final int TTS_TYPE_NUMBER 	= 8;
	public static final int TTS_TYPE_DIGIT 		= 9;
	public static final int TTS_TYPE_DIGIT2 	= 10;
	
	/**
	 * These share the values 0 and 1 with TTS_TYPE_NORMAL and TTS_TYPE_NAME but form a separate
	 * set. Passing one kind where the other is expected still compiles, because all of them are
	 * plain ints.
	 */
	public static final int TTS_CALLBACKE_TYPE_WAVE = 0;
	public static final int TTS_CALLBACKE_TYPE_TEXT = 1;
	
	//////////////////////////////////////////////////////////////////////////////////
	// Constants of tts return value.                                               //
	//////////////////////////////////////////////////////////////////////////////////	
	
	public static final int TTS_RET_FAIL_LOAD_UTILS_DLL = -501;// :Fail to load utils DLL
	/**
	 * Load and setup failures use the consecutive block -501 to -519. It overlaps no other
	 * return-value set in this class.
	 */
	public static final int TTS_RET_FAIL_LOAD_TTS_DLL = -502;// :Fail to load TTS DLL
	public static final int TTS_RET_FAIL_GET_FP_FROM_TTS_DLL = -503;// :Fail to get func ptr from TTS DLL
	public static final int TTS_RET_FAIL_LOAD_NLP_DLL = -504;// :Fail to load NLP DLL
	public static final int TTS_RET_FAIL_GET_FP_FROM_NLP_DLL = -505;// :Fail to get func ptr from NLP DLL
	public static final int TTS_RET_CREATE_NLP_HANDLE = -506;// :Fail to create handle from NLP
	public static final int TTS_RET_FAIL_LOAD_PROSODY_BIN = -507;// :Fail to load prosody bin file
	public static final int TTS_RET_FAIL_LOAD_VOICE_BIN = -508;// :Fail to load voice bin file
	public static final int TTS_RET_FAIL_LOAD_TTS_BIN = -509;// :Fail to load tts bin file
	public static final int TTS_RET_FAIL_CREATE_TTS_HANDLE = -510;// :Fail to create handle from TTS
	public static final int TTS_RET_FAIL_CREATE_LEXMGR_HANDLE = -511;// :Fail to create Lex Mgr handle
	public static final int TTS_RET_FAIL_TTS_LANG_NOT_SUPPORT = -512;// :Fail because tts does not support the language
	public static final int TTS_RET_INVALID_TTS_INDEX = -513;// :Fail to find index of the tts for a language
	public static final int TTS_RET_API_NOT_SUPPORT = -514;// :Fail because tts api does not support by tts
	public static final int TTS_RET_FAIL_LOAD_NLP_BIN = -515;// :Fail to load NLP bin file
	public static final int TTS_RET_FAIL_LOAD_TN_BIN = -516;// :Fail to load TN file
	public static final int TTS_RET_FAIL_ADD_LANG = -517;// :Fail to call Lex function: add lang
	public static final int TTS_RET_FAIL_ADD_VOICE = -518;// :Fail to call Lex function: add voice
	public static final int TTS_RET_EXCEED_MAX_PUNC_MARK_NUM = -519;// :Exceed the max number of punctuation marks

	//////////////////////////////////////////////////////////////////////////////////
	// Members.                                                                     //
	//////////////////////////////////////////////////////////////////////////////////

	private AudioCallback mCallback = null;	// audio callback
	
	//////////////////////////////////////////////////////////////////////////////////
	// Native methods.                                                              //
	//////////////////////////////////////////////////////////////////////////////////
	
	public native long init(Object context, short cReaderType, String lang, String rootPath, String voice, int[] ret);
	/**
	 * The setters report only success or failure as a boolean, not one of the TTS_RET codes, so
	 * the cause of a failure is not available here.
	 */
	public native boolean setVolume(long handle, int volume);
	public native boolean setSpeed(long handle, int speed);
	public native boolean setPitch(long handle, int pitch);
	public native boolean isProcessing(long handle);
	/**
	 * stop and release return nothing, so any failure inside them never reaches the Java caller.
	 */
	public native void stop(long handle);
	public native void release(long handle);

	public native boolean process(long handle, Object[] outData);
		
	//////////////////////////////////////////////////////////////////////////////////
	// Static code blocks.                                                          //
	//////////////////////////////////////////////////////////////////////////////////
		
	static { System.loadLibrary("CReader"); }	
	
	//////////////////////////////////////////////////////////////////////////////////
	// Constructor.                                                                 //
	//////////////////////////////////////////////////////////////////////////////////
	
	public PlayStreamMgr(AudioCallback callback) {
		// The callback may be null, and runCallbackMethod allows for that. This class has no
		// setter, so the callback stays fixed for the object's lifetime.
		mCallback = callback;
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Private methods.                                                             //
	//////////////////////////////////////////////////////////////////////////////////	
	private int runCallbackMethod(int cReaderType, int channel, byte[] buff, int buffSize) {
		// With no callback, 0 is returned, which equals TTS_RET_OK. A missing callback therefore
		// means "continue", never "stop output".
		if (mCallback != null) {
			// The stream type is forwarded as the format argument, and the callback's return value
			// passes back unchanged. Per the interface contract, it should be TTS_RET_OK or
			// TTS_RET_WAV_OUT_STOP.
			return mCallback.audioCallbackMethod(cReaderType, channel, buff, buffSize);
		}
		// Kept equal to TTS_RET_OK. If that constant changed, this literal would no longer mean
		// "continue".
		return 0;
	}
}
