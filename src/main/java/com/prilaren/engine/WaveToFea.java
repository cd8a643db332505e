/*
 * Declares static JNI entry points into a native library that is loaded when the class is first
 * used. Init takes a sample rate and returns a long handle, which every other method takes and
 * Release gives back. Most int-returning calls use the status codes declared here.
 */
package com.prilaren.engine;

import java.nio.ByteBuffer;

public class WaveToFea {
	/**
	 * Zero means success. Every error is a distinct negative value from -1 to -11.
	 */
	public static final int WAVETOFEA_SUCCESS = 0;

	public static final int WAVETOFEA_ERR_ILLEGAL_HANDLE = -1;
	public static final int WAVETOFEA_ERR_FEA_BUF_INSUFFICIENT = -2;
	public static final int WAVETOFEA_ERR_FEA_BUF_EMPTY = -3;
	public static final int WAVETOFEA_ERR_NOT_SUPPORT = -4;
	public static final int WAVETOFEA_ERR_GET_CMS_FAIL = -5;
	public static final int WAVETOFEA_ERR_SET_CMS_FAIL = -6;
	public static final int WAVETOFEA_ERR_DATA_FINISH = -7;
	public static final int WAVETOFEA_ERR_ILLEGAL_SAMPLERATE = -8;
	public static final int WAVETOFEA_ERR_ILLEGAL_PARAM = -9;
	public static final int WAVETOFEA_ERR_UNKNOWN_FAILED = -10;
	public static final int WAVETOFEA_ERR_CMS_HISTORY_MISMATCH = -11;

	public static final int WAVETOFEA_FIXNR_DISABLE = -1;
	public static final int WAVETOFEA_FIXNR_ENABLE_AUTO = 0;
	public static final int WAVETOFEA_FIXNR_ENABLE_ALL_TIME = 1;

	static {
		// Throws UnsatisfiedLinkError on first use of the class if the library cannot be found, so
		// no method can be called without it.
		System.loadLibrary("WaveToFea");
	}

	public native static long Init(int samplerate);
	public native static int Release(long handle);

	public native static int AddSample(long handle, short pcmSignal[], int pcmSignalSize[]);
	public native static int AddSample_Nio(long handle, ByteBuffer pcmSignal, int pcmSignalSize[]);

	public native static int StartWaveToFea(long handle, boolean isAGC, int viterbiScore, int vqitt, boolean inputNewCMS);
	public native static boolean IsFinish(long handle);
	public native static int GetDim(long handle);
	public native static int GetSpecSize(long handle);

	public native static int[] GetCMSData(long handle);
	public native static int[] GetSpectrum(long handle);

	public native static int[] GetC0(long handle);
	public native static int[] GetVoiceType(long handle);
	public native static int[] GetIntFeature(long handle);
	public native static byte[] GetCharFeature(long handle);

	public native static int SetCheckLengthEPD(long handle, int timeMaxValue);
	public native static int SetNoiseReductionLevel(long handle, int level);
	public native static int SetCMSData(long handle, int []cmsData);

	public native static int GetFeatureVersion(long handle);
}
