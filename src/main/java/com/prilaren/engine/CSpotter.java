package com.prilaren.engine;

/**
 * Purpose: Java wrapper for call native library of CSpotter SDK.
 */

public class CSpotter {
	
	//////////////////////////////////////////////////////////////////////////////////
	// Constants of return values.                                                  //
	//////////////////////////////////////////////////////////////////////////////////
	
	public static final int CSPOTTER_SUCCESS 					= 0; 		// Success.
	/**
	 * Rejection is -1, separate from the -2000 and lower error range. Code that treats every
	 * negative return as an error will report an ordinary non-match as a failure, so compare
	 * against this value explicitly.
	 */
	public static final int CSPOTTER_REJ_NotGoodEnough 			= -1; 		// Not good enough.
	public static final int CSPOTTER_ERR_SDKError 				= -2000; 	// CSPOTTER SDK is invalid.
	public static final int CSPOTTER_ERR_IllegalHandle 			= -2001; 	// Illegal handle (CCSpotter init has not called yet).
	public static final int CSPOTTER_ERR_IllegalParam 			= -2002; 	// One or more paramters are invalid.
	public static final int CSPOTTER_ERR_LeaveNoMemory 			= -2003; 	// Memory is not enough.
	public static final int CSPOTTER_ERR_LoadDLLFailed 			= -2004; 	// Load DLL failed.
	public static final int CSPOTTER_ERR_LoadModelFailed 		= -2005; 	// Load model failed.
	public static final int CSPOTTER_ERR_GetFunctionFailed 		= -2006; 	// Get sdk function fail.
	public static final int CSPOTTER_ERR_ParseEINFailed 		= -2007; 	// ParseEIN failed.
	public static final int CSPOTTER_ERR_OpenFileFailed 		= -2008; 	// Open file failed.
	/**
	 * Though negative, this code asks for more input rather than reporting a failure. A
	 * sample-feeding loop that stops on any negative value would end before a result can arrive.
	 */
	public static final int CSPOTTER_ERR_NeedMoreSample 		= -2009; 	// Need more sample.
	public static final int CSPOTTER_ERR_Timeout 				= -2010; 	// Process timeout.
	public static final int CSPOTTER_ERR_InitWTFFailed 			= -2011; 	// init Word-To-Feature table fail.
	public static final int CSPOTTER_ERR_AddSampleFailed 		= -2012; 	// AddSample fail.
	public static final int CSPOTTER_ERR_BuildUserCommandFailed = -2013; 	// BuildUserDefCommand fail.
	public static final int CSPOTTER_ERR_MergeUserCommandFailed = -2014; 	// MegrgeCommand fail.
	public static final int CSPOTTER_ERR_IllegalUserCommandFile = -2015; 	// IllegalUserCommand. (ex: Illegal command name or encoding)
	public static final int CSPOTTER_ERR_IllegalWaveFile 		= -2016; 	// IllegalWaveFile.
	public static final int CSPOTTER_ERR_BuildCommandFailed 	= -2017; 	// Build command failed.
	/**
	 * Expiry (-2100) and licensing (-2200) sit outside the -2000 to -2017 block. A range check
	 * over that block will not catch them.
	 */
	public static final int CSPOTTER_ERR_Expired 				= -2100; 	// SDK expired.
	public static final int CSPOTTER_ERR_LicenseFailed 			= -2200; 	// SDK is not a licensed version.
	public static final int CSPOTTER_ERR_EngineError 			= -5000; 	// A problem was found in CSpotter engine.
	/**
	 * This rejection is in the engine range below -5000, not next to the -1 rejection above. Both
	 * mean "not recognized", so a caller should handle the two together.
	 */
	public static final int CSPOTTER_ERR_Rejected				= -5021;	// CSpotter engine cannot recognize the word, and reject it.
	
	//////////////////////////////////////////////////////////////////////////////////
	// Native methods.                                                              //
	//////////////////////////////////////////////////////////////////////////////////

	// Initial
	public native long 	CSpotterInitWithFiles(Object context, String sn, String asrModelFilePath, String wordSeg, int[] ret);
	/**
	 * Unlike most calls here, this one and CSpotterInitWithFiles are instance methods. They need a
	 * CSpotter object, while the other handle-based calls are static and take the handle alone.
	 */
	public native int 	CSpotterRelease(long handle);

	// Build user command
	public static native int CSpotterBuildUserDefCommand(String config_fdlm, String resPath, String[] userCmd, String WTFTablePath, String usrCmdTable);

	// Build command
	public static native int CSpotterBuildCommand(String bigram, 
	                                              String resPath,
	                                              String[] cmdlist,
	                                              String timing,
	                                              String usrSpecMergeCmd);

	// Merge user command
	public static native int CSpotterMergeCommand(String usrCmdTable1, String usrCmdTable2, String CSpotterCmdTable);	
     
	// Set the timeout of word spotting.
	public static native int	CSpotterSetTimeout(long handle, int timeout);
	// Reset CSpotter engine.
	public static native int 	CSpotterReset(long handle);
	// Check whether voice was detected.
	public static native int 	CSpotterHasVoice(long handle);
	// Reset CSpotter VAD.
	public static native int 	CSpotterResetVAD(long handle);	
	
	// Get command number.
	public static native int	CSpotterGetCommandNumber(long handle);
	// Get command string from command id.
	public static native int	CSpotterGetCommand(long handle, int cmdID, char[] pCmd);
	
	//////////////////////////////////////////////////////////////////////////////////
	// Internal native methods.                                                    	//
	//////////////////////////////////////////////////////////////////////////////////
	
	// Add feature to engine
	public native int CSpotterAddFeature(long handle, int[] feature);
	// Add sample to engine
	public native int CSpotterAddSample(long handle, short[] s, int size);
	// Add sample to engine and return features.
	public native int	CSpotterAddSampleAndGetFea(long handle, short[] s, int size, int[] iFeatures, int[] iNum, int[] remain);		
	// Get result
	public native int CSpotterGetResult(long handle, int[] cmdId, char[] buf_pCommand);	
	
	//////////////////////////////////////////////////////////////////////////////////
	// Static code blocks.                                                          //
	//////////////////////////////////////////////////////////////////////////////////
	
	// Load JNI library.
	static { System.loadLibrary("CSpotter"); }
}
