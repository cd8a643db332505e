/*
 * Runs a keyword-spotting recognizer on a background thread around one engine handle kept in
 * mACSpotterHandle. The expected call order is InitWithFiles, then SetParam (which supplies the
 * listener and the data folder), then optionally EnableOfflineTest, then Start, Stop and Release.
 * The worker Runnable reads audio either live through VRWaveRecord or from wave files named in
 * test scripts, and feeds each buffer to the engine. It reports progress as integer status codes
 * through CSpotterListener. In offline mode, GetAnswerList and GetRecogResult score each
 * recognition against expected answers and write result and OOV report files. Static helpers build
 * and merge command files without a handle.
 */
package com.prilaren.cspotterutility;

import android.content.Context;
import android.util.Log;

import com.prilaren.clistenerproutility.WaveFile;
import com.prilaren.engine.CSpotter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CSpotterRecog {
	private static final String TAG = "CSpotterRecog";
	public static final int RECORD_SAMPLE_RATE_DEFAULT = 16000;
	/**
	 * Start overwrites this before it creates the thread, so run() never sees the 48000 initial
	 * value; it becomes the last argument of the recorder init.
	 */
	int RECORD_SAMPLE_RATE_RECORDER = 48000;

	// For error code
    public static final int CSPOTTER_RECOG_SUCCESS = 0;
	/**
	 * These negative codes come from the wrapper itself; Release, SetTimeOut, HasVoice and
	 * ResetVAD return the engine's own code instead.
	 */
	public static final int CSPOTTER_RECOG_ERR_NoCNPInstance = -201;
	public static final int CSPOTTER_RECOG_ERR_NoHandler = -202;
	public static final int CSPOTTER_RECOG_ERR_Initialize_Fail = -203;
	public static final int CSPOTTER_RECOG_ERR_SetParamFail = -204;
	public static final int CSPOTTER_RECOG_ERR_SetRecogCmd = -205;
	public static final int CSPOTTER_RECOG_ERR_GetThreshold_Fail = -206;
	public static final int CSPOTTER_RECOG_ERR_SetThreshold_Fail = -207;
	public static final int CSPOTTER_RECOG_ERR_AddWordScore_Fail = -208;

	/**
	 * Marked volatile because Stop writes it on the caller's thread while the worker reads it
	 * after every audio buffer and before every script file.
	 */
	volatile boolean mbStop = false;
	boolean mbDumpWave = false;
	/**
	 * Selects offline file testing. Only EnableOfflineTest changes it, and it refuses to while a
	 * thread object is still held.
	 */
	boolean mbReadWaveFromFile = false;
	boolean mbDumpFeaFile = false;
	/**
	 * Written on the worker thread by GetRecogResult; GetResult returns the most recent value.
	 */
	private String mRecogResult;
	/**
	 * Samples fed since the current wave file or live pass began. It is reset at the top of each
	 * inner pass and divided by 16000 to get the recognition time in seconds.
	 */
	int mnAddedSampleNum = 0;
	private final String msAnswerKey = "Ans";
	private final String msAnswerTimeKey = "AnsTime";
	private final String mbIsCorrect = "IsCorrect";
	/**
	 * Holds one map per expected answer of the current wave file, keyed by msAnswerKey (word),
	 * msAnswerTimeKey (seconds as text) and mbIsCorrect (Boolean). GetAnswerList fills it and it
	 * is cleared after each wave file.
	 */
	ArrayList<HashMap<String, Object>> myListAnswer = new ArrayList<HashMap<String, Object>>();
	/**
	 * Command words, indexed the same way as mCommandTriggerCount and mnaAnsCmdTriggerCount. Only
	 * Start in offline mode loads them.
	 */
	String[] mStringTriggerWord = null;
    /**
     * These totals cover one script file; run() zeroes them at the start of each outer iteration
     * and writes them in its finally block.
     */
    int mnTotalAddedSampleNum = 0;
	int mnTotalAnswerNum = 0;
	/**
	 * Correct recognitions per command index, reallocated for each script file.
	 */
	int[] mCommandTriggerCount = null;
	/**
	 * Expected answers per command index: allocated in Start, zeroed per script file and
	 * incremented by GetAnswerList. It is the denominator of each command's correct rate.
	 */
	int[] mnaAnsCmdTriggerCount = null;
	int mnTotalCorrectNum = 0;
	int mnTotalOOVNum = 0;
	String msWaveFileName = "";
	
	
	private Thread mThread = null;
	
	/**
	 * One-element array holding the engine handle. Null means InitWithFiles never ran, and 0 means
	 * the engine refused to initialize.
	 */
	long[] mACSpotterHandle = null;
	
	CSpotter mCSpotter = null;
	
	Context    mContext = null;

	/**
	 * SetParam stores this without a trailing slash, so run() can append "/" to build the
	 * list-file and dump paths.
	 */
	String mDataPath = "";
	
	/**
	 * These values are passed as lang to BuildCommand; only those with a case in its switch select
	 * a model file.
	 */
	public  static class LangIdConstant {
    	public static final short LANG_CHINESE_TRADITIONAL = 1;//0x0404
    	public static final short LANG_CHINESE_SIMPLIFIED = 2;//0x0804
    	public static final short LANG_CANTONESE = 3;//0x0C04
    	public static final short LANG_ENGLISH_US = 4;//0x0409
    	public static final short LANG_ENGLISH_UK = 5;//0x0809
    	public static final short LANG_GERMAN = 6;//0x0407
    	public static final short LANG_SPANISH_SA = 7;//0x0C0A
    	public static final short LANG_FRENCH = 8;//0x040C
    	public static final short LANG_ITALY = 9;//0x0410
    	public static final short LANG_RUSSIA = 11;//0x0419
    	public static final short LANG_PROTUGUESE_BR = 12;//0x0416
    	public static final short LANG_THAI = 14;//0x041E
    	public static final short LANG_DUTCH = 16;//0x0413
    	public static final short LANG_JAPAN = 17;//0x0411
    	public static final short LANG_HINDI = 18;
    	public static final short LANG_POLISH = 19;//0x0415
    	public static final short LANG_TURKISH = 21;//0x041F
    	public static final short LANG_DANISH = 22;//0x0406
    	public static final short LANG_SWEDISH = 23;//0x041D
    	public static final short LANG_NORWEGIAN = 24;//0x0414
    	public static final short LANG_FINNISH = 25;//0x040B
    	public static final short LANG_GREEK = 26;//0x0408
    	public static final short LANG_PROTUGUESE_EU = 27;//0x0816 
    	public static final short LANG_ENGLISH_AU = 31;//0x0C09
    	public static final short LANG_SPANISH_EU = 33;//0x040A
    	public static final short LANG_VIETNAMESE_VIE = 35;//0x042A
    	public static final short LANG_BAHASA_IDN = 38;//0x0421
    };
    
    public class ResData {
        private int mScore;
        private String mResult;
        
        public ResData(int score, String result){
            mScore = score;
            mResult = result;
        }
        
        public int getScore(){
            return mScore;
        }
        
        public String getResult(){
            return mResult;
        }
    }
	
    /**
     * Invoked on the recognition thread, not the caller's. Codes sent by run(): 33 at start, 1
     * after each fetched result, 3 for engine code -2010, 34 at the end, and 80 when the recorder
     * cannot be initialized.
     */
    public interface CSpotterListener {
        void onCSpotterStatusChanged(int status);
    }
	
    public interface CSPotterRejectedListener{
        void onCSpotterRejectedResult(String strWord, int nDis, int nRejectedLevelDelta);
    }
    
    CSpotterListener mCallback = null;
    private CSPotterRejectedListener mRejectedCallback = null;
    
    /**
     * Only the engine object is created here; no handle exists until InitWithFiles succeeds.
     */
    public CSpotterRecog(){
    	mCSpotter = new CSpotter();
    }
	
	/**
	 * Each call allocates a new handle array and keeps the context for later wave dumps. Success
	 * requires the engine to return a non-zero handle.
	 */
	public int InitWithFiles(Context context,
	 		 				String strEinFile, 
	 		 				String strBinFile, 
	 		 				String strDataPath,
	 		 				int[] aulLicense){
		if (mCSpotter == null){
			return CSPOTTER_RECOG_ERR_NoCNPInstance;
		}		

		mACSpotterHandle = new long[1];
		
		mContext = context;
		
		mACSpotterHandle[0] = mCSpotter.CSpotterInitWithFiles(context, 
				strEinFile, strBinFile, strDataPath, aulLicense);
		if (mACSpotterHandle[0] == 0){		
			return CSPOTTER_RECOG_ERR_Initialize_Fail;
		}
		
		return CSPOTTER_RECOG_SUCCESS;
	}
	
	/**
	 * Requires a prior InitWithFiles. With a non-zero handle, it returns whatever the engine's
	 * release returns.
	 */
	public int Release(){
		if (mCSpotter == null){
			return CSPOTTER_RECOG_ERR_NoCNPInstance;
		}
		
		if (mACSpotterHandle == null){
			return CSPOTTER_RECOG_ERR_NoCNPInstance;
		}
		
		if (mACSpotterHandle[0] != 0){
			return mCSpotter.CSpotterRelease(mACSpotterHandle[0]);
		}
		else{
			return CSPOTTER_RECOG_ERR_NoHandler;
		}
	}
	
	/**
	 * Requires a prior InitWithFiles and a non-null callback, otherwise nothing is stored.
	 * strDataPath must be non-empty, because its last character is read.
	 */
	public int SetParam(CSpotterListener callback,
						CSPotterRejectedListener rejectedCallback,
						boolean bDumpWave,
						String strDataPath){
		if (mCSpotter == null){
			return CSPOTTER_RECOG_ERR_NoCNPInstance;
		}
		
		if (mACSpotterHandle == null){
			return CSPOTTER_RECOG_ERR_NoCNPInstance;
		}
		
		if (callback == null){
			return CSPOTTER_RECOG_ERR_SetParamFail;
		}
		else {
			mCallback = callback;
		}
		
		mbDumpWave = bDumpWave;

		mDataPath = strDataPath;
		// For example, "/sdcard/cs/" becomes "/sdcard/cs", while "/sdcard/cs" is kept as it is.
		if (mDataPath.charAt(mDataPath.length()-1) == '/' ){
			mDataPath = mDataPath.substring(0, mDataPath.length()-1);
		}
		
		return CSPOTTER_RECOG_SUCCESS;
	}
	
	/**
	 * Like HasVoice and ResetVAD, this reads mACSpotterHandle[0] directly, so InitWithFiles must
	 * have run first.
	 */
	public int SetTimeOut(int nSecond){
		if (mCSpotter == null){
			return CSPOTTER_RECOG_ERR_NoCNPInstance;
		}

		return CSpotter.CSpotterSetTimeout(mACSpotterHandle[0], nSecond);
	}
	
	public int HasVoice(){
		if (mCSpotter == null){
			return CSPOTTER_RECOG_ERR_NoCNPInstance;
		}

		return CSpotter.CSpotterHasVoice(mACSpotterHandle[0]);
	}
	
	public int ResetVAD(){
		if (mCSpotter == null){
			return CSPOTTER_RECOG_ERR_NoCNPInstance;
		}

		return CSpotter.CSpotterResetVAD(mACSpotterHandle[0]);
	}
    
    public void Start(int nRetryTimes, 
					boolean bLoopRecord){
        Start(nRetryTimes, bLoopRecord, RECORD_SAMPLE_RATE_DEFAULT);
    }
	
	/**
	 * With bLoopRecord true, the caller blocks until the worker ends; otherwise it returns at once
	 * and the thread keeps running until Stop sets the stop flag.
	 */
	public void Start(int nRetryTimes, 
						boolean bLoopRecord,
						int recordSampleRate){
		mbStop = false;
		// Offline scoring needs the command list and a per-command expected-count array before the
		// thread reads any answer lines.
		if (mbReadWaveFromFile) {
			mStringTriggerWord = GetTriggerWord();
			mnaAnsCmdTriggerCount = new int[mStringTriggerWord.length];
		}
		
		// For example, a rate of 8000 becomes 16000, while 44100 or 48000 is kept.
		if(recordSampleRate >= RECORD_SAMPLE_RATE_DEFAULT){
		    RECORD_SAMPLE_RATE_RECORDER = recordSampleRate;
		}else{
		    RECORD_SAMPLE_RATE_RECORDER = RECORD_SAMPLE_RATE_DEFAULT;
		}
		
		mThread = new Thread(mCSpotterRecog);
		mThread.start();
		// wait for the recognition thread to finish
		if (bLoopRecord) {
			// If the join is interrupted, the exception is swallowed and mThread stays set, so
			// isRecog and Stop still refer to that thread.
			try {
				if (mThread != null) {
					mThread.join();
					mThread = null;
				}
			} catch (InterruptedException e) {

			}
		}

	}
	
	/**
	 * mThread stays set after a non-blocking Start even when the worker has already finished.
	 * Calling Stop then joins immediately and clears it, which EnableOfflineTest needs before it
	 * will change the mode.
	 */
	public void Stop(){
		// CSpotter stop running
		if (mThread != null){
			mbStop = true;
			try {
				if (mThread != null) {
					mThread.join();
					mThread = null;
				}
			} catch (NullPointerException npe) {
				Debug.e(TAG, npe.toString());
			}catch (Exception e) {
			}
			// The flag is cleared so that a finished run leaves no stop request behind; Start also
			// clears it.
			mbStop = false;
		}
	}
	
	/**
	 * Returns false once the worker has returned, even while mThread is still held.
	 */
	public boolean isRecog(){
		return (mThread != null)? mThread.isAlive() : false; 
	}

	public String GetResult(){
		return mRecogResult;
	}

	/**
	 * Gets the result in two engine calls: the first, with null buffers, returns the text length,
	 * and the second fills a buffer of that size. It returns that length when it is 0 or less,
	 * otherwise 1.
	 */
	final int GetRecogResult(BufferedWriter resultWriter, BufferedWriter oovWriter){
		int nStatus = 1;
		int ulScore[] = new int[1];
		int nResultLen = 0;

		nResultLen = mCSpotter.CSpotterGetResult(mACSpotterHandle[0], null, null);

		if (nResultLen > 0) {

			char[] strResult = new char[nResultLen];

			nResultLen = mCSpotter.CSpotterGetResult(mACSpotterHandle[0], ulScore, strResult);
			mRecogResult = String.copyValueOf(strResult, 0, nResultLen);
			
			// In live mode only mRecogResult is updated. Offline, the result is compared with
			// every expected answer of the current wave file.
			if (mbReadWaveFromFile) {
				boolean bFindAns = false;
				boolean bCorrect = false;
				String strAnsWord = "";
				String strAnsTime = "";
				for (int i = 0; i < myListAnswer.size(); i++) {
					bCorrect = Boolean.parseBoolean(myListAnswer.get(i).get(mbIsCorrect).toString());
					strAnsWord = myListAnswer.get(i).get(msAnswerKey).toString();
					strAnsTime = myListAnswer.get(i).get(msAnswerTimeKey).toString();
					// The loop does not stop at the first match. Every unmarked entry with the
					// same word that falls inside the time window is marked and counted.
					if (mRecogResult.equals(strAnsWord)) {
						if(!bCorrect){
							float fTime = Float.parseFloat(strAnsTime);
							// Example: an answer at 2.5 s and 48000 samples fed gives 3.0 s, a
							// difference of 0.5, which is accepted. At 56000 samples the
							// difference is 1.0 and the entry is rejected, as it is for any
							// negative difference.
							float fRecTime = mnAddedSampleNum/16000.0f;
							float fTimeDiff = fRecTime - fTime;
							if(fTimeDiff<1.0 && fTimeDiff >= 0) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put(msAnswerKey, strAnsWord);
								map.put(msAnswerTimeKey, strAnsTime);
								map.put(mbIsCorrect, true);
								// The entry is replaced with a fresh map marked true, so the same
								// answer cannot be matched twice.
								myListAnswer.set(i, map);
								bFindAns = true;
	
								// write recognition result;
								try {
									resultWriter.write(String.format("%s\t%s\t%.2f", msWaveFileName, mRecogResult, (float)(mnAddedSampleNum/16000.0f)));
									resultWriter.newLine();
								} catch (IOException e) {
									e.printStackTrace();
								}
	
								// The hit is credited to the first command index whose word equals
								// the result.
								for (int j = 0; j < mStringTriggerWord.length; j++) {
									if (mRecogResult.equals(mStringTriggerWord[j])) {
										mCommandTriggerCount[j]++;
										break;
									}
								}
	
								mnTotalCorrectNum++;
							}
						}
					} 
				}
				
				// A result that matched no open answer inside its window counts as a false alarm
				// and goes to the OOV file.
				if (!bFindAns) {
					mnTotalOOVNum++;
					try {
						oovWriter.write(String.format("%s\t%s\t%.2f", msWaveFileName, mRecogResult,
								(float) (mnAddedSampleNum / 16000.0f)));
						oovWriter.newLine();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			else{
				return nStatus;
			}
		}
		else {
			return nResultLen;
		}

		return nStatus;
	}

	
	
	/**
	 * For each command it makes the same two engine calls as GetRecogResult: one for the length,
	 * then one to fill the text. A non-positive length stops the loop and leaves the remaining
	 * slots null.
	 */
	public  String[] GetTriggerWord(){
		String[] strWord = null;

		int nCmdNum = CSpotter.CSpotterGetCommandNumber(mACSpotterHandle[0]);

		strWord = new String[nCmdNum];

		for (int n = 0; n < nCmdNum; n++) {
			int nLen = CSpotter.CSpotterGetCommand(mACSpotterHandle[0], n, null);

			if (nLen <= 0) {
				break;
			}

			char[] Buf = new char[nLen];

			nLen = CSpotter.CSpotterGetCommand(mACSpotterHandle[0], n, Buf);

			strWord[n] = String.copyValueOf(Buf, 0, nLen);

		}
		return strWord;
	}
	
	/**
	 * Returns false and keeps the current mode while a thread object is held.
	 */
	public boolean EnableOfflineTest(boolean bReadWaveFromFile) {
		if (mThread != null){
			return false;
		}
		Log.d(TAG, "EnableOfflineTest, " + bReadWaveFromFile);
		mbReadWaveFromFile = bReadWaveFromFile;
		return true;
	}
	
	/**
	 * Static pass-through to the engine that needs no handle; the engine's return code is returned
	 * unchanged.
	 */
	public static int BuildUserDefCommand(String strComandFile,
								String strOutBinFile, 
								String[] strWordArray,
								String strEinFile, 
								String strDataPath){
	    
	    
		return CSpotter.CSpotterBuildUserDefCommand(strComandFile, 
									strOutBinFile, 
									strWordArray, 
									strEinFile, strDataPath);
    }

	public static int MergeCommand(String strCommandFile1, 
						String strCommandFile2, 
						String strOutMergedCiFile) {
		return CSpotter.CSpotterMergeCommand(strCommandFile1, 
											strCommandFile2, 
											strOutMergedCiFile);
	}

	
	/**
	 * Picks the model file for lang as a path relative to strDataPath and passes the joined path
	 * to the engine. strDataPath must be non-empty.
	 */
	public static int BuildCommand(String strCiFile,
	        String strDataPath,
	        int lang,
			String[] strWordArray, 
			String strOutSdbFile) {
		String strEinName = "";
		// A language without a case, such as LANG_HINDI, leaves strEinName empty, so strEinFile
		// becomes only the data folder with a slash.
		switch(lang){
		case LangIdConstant.LANG_SPANISH_SA:
            strEinName = "es-MX/CSpotter_BuildComand_Android_0C0A.ein";
            break;
		case LangIdConstant.LANG_FRENCH:
            strEinName = "fr-FR/CSpotter_BuildComand_Android_040C.ein";
            break;
		case LangIdConstant.LANG_ITALY:
            strEinName = "it-IT/CSpotter_BuildComand_Android_0410.ein";
            break;
		case LangIdConstant.LANG_PROTUGUESE_BR:
		    strEinName = "pt-BR/CSpotter_BuildComand_Android_0416.ein";
            break;
		case LangIdConstant.LANG_JAPAN:
		     strEinName = "ja-JP/CSpotter_BuildComand_Android_0411.ein";
            break;
		case LangIdConstant.LANG_GERMAN:
		     strEinName = "de-DE/CSpotter_BuildComand_Android_0407.ein";
		    break;
		case LangIdConstant.LANG_CANTONESE:
		    strEinName = "zh-HK/CSpotter_BuildComand_Android_0C04.ein";
		    break;
		case LangIdConstant.LANG_CHINESE_SIMPLIFIED:
		    strEinName = "zh-CN/CSpotter_BuildComand_Android_0804.ein";
		    break;
		case LangIdConstant.LANG_CHINESE_TRADITIONAL:
		    strEinName = "zh-TW/CSpotter_BuildComand_Android_0404.ein";
		    break;
		case LangIdConstant.LANG_ENGLISH_AU:
		    strEinName = "en-AU/CSpotter_BuildComand_Android_0C09.ein";
		    break;
		case LangIdConstant.LANG_ENGLISH_UK:
		    strEinName = "en-GB/CSpotter_BuildComand_Android_0809.ein";
		    break;
		case LangIdConstant.LANG_ENGLISH_US:
		    strEinName = "en-US/CSpotter_BuildComand_Android_0409.ein";
		    break;
		case LangIdConstant.LANG_BAHASA_IDN:
		    strEinName = "id-ID/CSpotter_BuildComand_Android_0421.ein";
		    break;
		case LangIdConstant.LANG_RUSSIA:
		    strEinName = "ru-RU/CSpotter_BuildComand_Android_0419.ein";
		    break;
		case LangIdConstant.LANG_SPANISH_EU:
            strEinName = "es-ES/CSpotter_BuildComand_Android_040A.ein";
            break;
		case LangIdConstant.LANG_THAI:
            strEinName = "th-TH/CSpotter_BuildComand_Android_041E.ein";
            break;
		case LangIdConstant.LANG_TURKISH:
            strEinName = "tr-TR/CSpotter_BuildComand_Android_041F.ein";
            break;
		case LangIdConstant.LANG_VIETNAMESE_VIE:
            strEinName = "vi-VN/CSpotter_BuildComand_Android_042A.ein";
            break;
		case LangIdConstant.LANG_FINNISH:
		    strEinName = "fi-FI/CSpotter_BuildComand_Android_040B.ein";		     
		    break;
		case LangIdConstant.LANG_DANISH:
		    strEinName = "da-DK/CSpotter_BuildComand_Android_0406.ein";		
		    break;
		case LangIdConstant.LANG_POLISH:
            strEinName = "pl-PL/CSpotter_BuildComand_Android_0415.ein";
            break;
		case LangIdConstant.LANG_DUTCH:
		    strEinName = "nl-NL/CSpotter_BuildComand_Android_0413.ein";		     
		    break;
		case LangIdConstant.LANG_PROTUGUESE_EU:
		    strEinName = "pt-PT/CSpotter_BuildComand_Android_0816.ein";		     
		    break;
		case LangIdConstant.LANG_GREEK:
		     strEinName = "el-GR/CSpotter_BuildComand_Android_0408.ein";
		    break;	
		case LangIdConstant.LANG_SWEDISH:
		   strEinName = "sv-SE/CSpotter_BuildComand_Android_041D.ein";		     
		   break;
		case LangIdConstant.LANG_NORWEGIAN:
		    strEinName = "nb-NO/CSpotter_BuildComand_Android_0414.ein";		     
		    break;
		}
		
		String strEinFile = "";
		// Both "/data" and "/data/" produce "/data/en-US/CSpotter_BuildComand_Android_0409.ein"
		// for LANG_ENGLISH_US.
		if ( strDataPath.charAt(strDataPath.length()-1) == '/' ){
			strEinFile = strDataPath + strEinName;
		}
		else{
			strEinFile = strDataPath + '/' + strEinName;
		}
		
		Debug.d(TAG, "strEinFile = " + strEinFile);
		
		return CSpotter.CSpotterBuildCommand(strCiFile,
				strDataPath,
				strWordArray, 
				strEinFile, 
				strOutSdbFile);
	}

	/**
	 * The worker body. One outer iteration runs per script file (offline) or exactly once (live).
	 * Each iteration opens its outputs, loops over wave lines, feeds buffers to the engine, and
	 * then writes its summary in finally.
	 */
	private Runnable mCSpotterRecog = new Runnable() {
		
		public void run() {
			FileReader      fr = null;
	        BufferedReader  br = null;
	        BufferedWriter oovWriter = null;
	        BufferedWriter resultWriter = null;
	        BufferedWriter feaWriter = null;
	        BufferedWriter sampleWriter = null;
	        WaveFile  dumpWave = null;
	        int n = 0;
	        // Offline mode reads this list: each line is the path of one script file.
	        String strWavrFileListFileName = mDataPath+ "/" + "TestScriptFileList.txt";
	        String strLine = "";
	        String strWaveFileList[] = null;
	        int nWaveFileNum = 1;
			VRWaveRecord mWaveRecord = new  VRWaveRecord();

	        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			mWaveRecord.init(
					16000, 
					2560,
					25,
					RECORD_SAMPLE_RATE_RECORDER);
			
			// The recorder init is tried twice. If both attempts fail, status 80 is sent and the
			// thread returns without sending 34 or stopping and releasing the recorder.
			if(!mWaveRecord.isInitOK()){
			    mWaveRecord.init(
					16000, 
					2560,
					25,
					RECORD_SAMPLE_RATE_RECORDER);
			    if(!mWaveRecord.isInitOK()){
			        // recorder could not be initialized
			        if (null != mCallback) {
	                    mCallback
	                            .onCSpotterStatusChanged(80);
			        }
			        return;
			    }
            }
						
			
			Debug.d(TAG, "mCSpotterRecog Step.0");
			
			

			// recognition started
			if (null != mCallback) {
				mCallback
						.onCSpotterStatusChanged(33);
			}
			
			Debug.d(TAG, "mCSpotterRecog Step.0.1");
			
			// A missing or empty list file gives null, so no script file is processed, though
			// status 34 is still sent.
			if (mbReadWaveFromFile) {
				strWaveFileList = GetTestScriptFromFile(strWavrFileListFileName);
				if(strWaveFileList!=null) {
					nWaveFileNum = strWaveFileList.length;
				} else {
					nWaveFileNum = 0;
				}
			}

			int nResult = 0;

			for (int z = 0; z < nWaveFileNum && !mbStop; z++) {

				mnTotalAddedSampleNum = 0;
				mnTotalAnswerNum = 0;
				mnTotalCorrectNum = 0;
				mnTotalOOVNum = 0;
				
				// Counts are reset for each script file so that its summary covers only that file.
				if (mStringTriggerWord != null && mStringTriggerWord.length > 0) {
					mCommandTriggerCount = new int[mStringTriggerWord.length];
					Arrays.fill(mCommandTriggerCount, 0);
					Arrays.fill(mnaAnsCmdTriggerCount, 0);
				}

				try {
					if (mbDumpWave) {
						Date today = new Date();
						SimpleDateFormat sdfDate = new SimpleDateFormat(
								"yyyyMMdd_HHmmss", Locale.TAIWAN);

						// The dump name carries the start time as yyyyMMdd_HHmmss under mDataPath.
						String strWaveFile = mDataPath
								+ "/"
								+ String.format("CSpotter_%s.cyb",
										sdfDate.format(today));
						dumpWave = new WaveFile(mContext, strWaveFile);
						dumpWave.setFormat(16, 1, 16000);
					}
					
					if (mbReadWaveFromFile) {
						// "x/test.spt" gives "x/test_Restul.txt" and "x/test_OOV.txt". A name
						// without ".spt" is unchanged by replace, so the suffix is appended
						// instead.
						String strResultFile = strWaveFileList[z].replace(".spt", "_Restul.txt");
						String strOOVFile = strWaveFileList[z].replace(".spt", "_OOV.txt");
						if (strResultFile.equals(strWaveFileList[z])) {
							strResultFile = strWaveFileList[z] + "_Restul.txt";
							strOOVFile = strWaveFileList[z] + "_OOV.txt";
						}
						resultWriter = new BufferedWriter(new FileWriter(strResultFile));
						oovWriter = new BufferedWriter(new FileWriter(strOOVFile));
						fr = new FileReader(strWaveFileList[z]);
						br = new BufferedReader(fr, 8 * 1024);
						
	                   resultWriter.write(String.format("Wave file\ttrigger command\ttrigger time\n"));
	                   oovWriter.write(String.format("Wave file\ttrigger command\ttrigger time\n"));
					}
					
					n = 0;
					// Each pass handles one script line, meaning one wave file. In live mode it
					// handles a single recording.
					while (true) {
						
						mnAddedSampleNum = 0;

						Debug.d(TAG, "mCSpotterRecog Step.1");
						if (mbReadWaveFromFile) {
							strLine = br.readLine();
							// An empty line ends the script file just as end of file does.
							if (strLine == null || !(strLine.length() > 0)) {
								break;
							}
							// A line looks like "wavePath\tword:time/word:time". A line made only
							// of tabs splits into an empty array and is skipped.
							String sArray[] = strLine.split("\t");
							if(sArray.length == 0) {
								continue;
							}
							
							msWaveFileName = sArray[0];
							mWaveRecord.setWaveFile(sArray[0]);
							if (mbDumpFeaFile) {
								String strFeaName = sArray[0] + ".Android.fea";
								feaWriter = new BufferedWriter(new FileWriter(strFeaName));
								String strSampleName = sArray[0] + ".Android.Sample";
								sampleWriter = new BufferedWriter(new FileWriter(strSampleName));
							}
							
							if(sArray.length==1) //沒有答案
							{
								// With the list cleared, every recognition in this wave file is
								// counted as OOV.
								GetAnswerList(null);
							}
							else {
								GetAnswerList(sArray[1]);
							}
						} else {
							mWaveRecord.start();
						}

						Debug.d(TAG, "mCSpotterRecog Step.2");
						// The engine is reset before every wave file or live pass; a non-zero code
						// ends this script file through the generic catch.
						nResult = CSpotter.CSpotterReset(mACSpotterHandle[0]);
						if (nResult != 0) {
								Debug.d(TAG, "Fail to start recognition. error code ="
										+ nResult);
								throw new Exception("Fail to start recognition");
						}

						Debug.d(TAG, "mCSpotterRecog Step.3");

						Debug.d(TAG, "mCSpotterRecog Step.4");
						// Buffers are pulled until getShortWave returns null or a stop is
						// requested.
						while (true) {
							short[] sWaveBuf = mWaveRecord.getShortWave();
							if (sWaveBuf == null) {
								break;
							}
							
							int[] Au32FeaItem = new int[4096];
							int nFeaNum = 0;
							if (mbReadWaveFromFile && mbDumpFeaFile) {
								for (int i = 0; i < sWaveBuf.length; i++) {
									String temp = sWaveBuf[i] + "\t";
									sampleWriter.write(temp);
								}
								sampleWriter.newLine();
								nFeaNum = mCSpotter.CSpotterAddSampleAndGetFea(mACSpotterHandle[0], sWaveBuf,
										sWaveBuf.length, Au32FeaItem, null, null);
								if(nFeaNum > 0) {
									// The engine output is written as nFeaNum times 36 values, one
									// per line; for example, 3 gives 108 values.
									int nFeaLen = nFeaNum*36;
									for (int i = 0; i < nFeaLen; i++) {
										String temp = Au32FeaItem[i] + "\n";
										feaWriter.write(temp);
									}
								}
							}else{
								nFeaNum = mCSpotter.CSpotterAddSample(mACSpotterHandle[0], sWaveBuf,
										sWaveBuf.length);
							}

							// Both counters advance by the buffer length; the per-wave count times
							// recognitions, and the per-file count gives the total audio time.
							mnAddedSampleNum += sWaveBuf.length;
							mnTotalAddedSampleNum += sWaveBuf.length;

							if (dumpWave != null) {
								dumpWave.writeData(sWaveBuf);
							}

							n++;

							// A return of 0 means a result is ready. -2010 is reported as status
							// 3, -2009 is ignored, and any other value is only logged.
							if (nFeaNum == 0) {
								Debug.d(TAG, "MSG_RECOGNITION_OK");
								GetRecogResult(resultWriter,oovWriter);
								if (null != mCallback) {
									mCallback.onCSpotterStatusChanged(1);
								}
							} else if (nFeaNum == -2010) {
								if (null != mCallback) {
									mCallback
											.onCSpotterStatusChanged(3);
								}
							} else if (nFeaNum != -2009) {
								Debug.d(TAG, "return value of add sample =" + nFeaNum);
							}

							if (mbStop) {
								Debug.d(TAG, "MSG_RECOGNITION_ABORT");
								break;
							}
						}

						// Writes "(correct/expected)" for the wave file and adds its answer count
						// to the file total before the list is cleared for the next line.
						if (mbReadWaveFromFile) {
							int nRightAnsNum = 0;
							for (int i = 0; i < myListAnswer.size(); i++) {
								boolean bCorrect = Boolean.parseBoolean(myListAnswer.get(i).get(mbIsCorrect).toString());
								if (bCorrect) {
									nRightAnsNum++;
								}
							}
							
							mnTotalAnswerNum += myListAnswer.size();
							resultWriter.write(msWaveFileName + "\t(" + nRightAnsNum + "/"
									+ myListAnswer.size() + ")");
							resultWriter.newLine();
							resultWriter.newLine();
							
							myListAnswer.clear();
							if(mbDumpFeaFile) {
								feaWriter.close();
								sampleWriter.close();
							}
						}

						// live recording runs a single pass
						if (!(strLine.length() > 0) || mbStop) {
							break;
						}
					}
				} catch (FileNotFoundException e) {
					// Failing to open a script or output file ends that script file; the finally
					// block still runs.
					Debug.d(TAG, "MSG_RECOGNITION_OPEN_WAVE_FAIL");
				} catch (Exception e) {
					Debug.d(TAG, "MSG_RECOGNITION_FAIL");
					Log.e(TAG, "Output", e);
				} finally {
					Debug.d(TAG, "mCNPRecog Step.6");
					try{
						if (mbReadWaveFromFile) {
							// A command's rate is written only when it had expected answers. For
							// example, 3 hits of 4 expected prints "3/4= 75.00%".
							for (int i = 0; i < mStringTriggerWord.length; i++) {
								if (mnaAnsCmdTriggerCount[i] > 0) {
									resultWriter.newLine();
									float fCorrectRate = (float) (((float) mCommandTriggerCount[i] / mnaAnsCmdTriggerCount[i]) * 100.0);
									resultWriter.write(String.format(
											"Command[%s], Correct rate = %d/%d= %.2f%%", 
											mStringTriggerWord[i], 
											mCommandTriggerCount[i], mnaAnsCmdTriggerCount[i],
											fCorrectRate));
									resultWriter.newLine();
								}
							}
							resultWriter.newLine();
							resultWriter.write("Total answer number = " + mnTotalAnswerNum
									+ ", Total Correct number = " + mnTotalCorrectNum);
							resultWriter.newLine();
							// With no expected answers, the float division gives NaN and the line
							// prints "NaN%".
							resultWriter.write(String.format(
										"Total correct rate = %.2f%%",
										(float) (((float) mnTotalCorrectNum / mnTotalAnswerNum) * 100.0)));
							resultWriter.newLine();

                           // For example, 160000 samples give 10.00 s; with 4 OOV results this
                           // prints 2.50 sec/res, and with 0 the quotient is Infinity or NaN.
                           float fTotalTime = (float)((float) mnTotalAddedSampleNum / 16000);
                           oovWriter.newLine();
                           oovWriter.write("Total OOV num = " + mnTotalOOVNum);
                           oovWriter.newLine();
                           oovWriter.write(String.format("FA=  %.2f/%d = %.2fsec/res", fTotalTime, mnTotalOOVNum, fTotalTime/mnTotalOOVNum));
                           oovWriter.newLine();

							if(resultWriter != null ) resultWriter.close();
							if(oovWriter != null) oovWriter.close();
							if(br != null) br.close();
						}
						if(dumpWave != null) dumpWave.close();
					}catch (Exception w) {}
					Debug.d(TAG, "mCSpotterRecog Step.6.1");
				}
			}

			// recognition stopped
			if (null != mCallback) {
				mCallback
						.onCSpotterStatusChanged(34);
			}
			// The recorder is stopped and released only on this normal exit path.
			mWaveRecord.stop();
			mWaveRecord.release();
			Debug.d(TAG, "mCSpotterRecog Step.7");
		}
	};


	/**
	 * Parses "word:time/word:time" into myListAnswer, so "Go:2.5/Stop:7.0" gives two unmarked
	 * entries. It requires mStringTriggerWord to have been loaded by Start.
	 */
	final void GetAnswerList(String strAnsList) {
		String msArray[] = null;
		String msAry[] = null;
		String strAns = "";
		myListAnswer.clear();
		if (strAnsList != null) {
			msArray = strAnsList.split("/");
			for (int n = 0; n < msArray.length; n++) {
				msAry = msArray[n].split(":");
				// A part that does not split into exactly two fields around ':' is ignored.
				if (msAry.length == 2) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(msAnswerKey, msAry[0]);
					map.put(msAnswerTimeKey, msAry[1]);
					map.put(mbIsCorrect, false);
					myListAnswer.add(map);

					strAns = msAry[0];
					// Each expected word adds one to the count of the first command with that
					// text; words that are not commands add nothing.
					for (int j = 0; j < mStringTriggerWord.length; j++) {
						if (strAns.equals(mStringTriggerWord[j])) {
							mnaAnsCmdTriggerCount[j]++;
							break;
						}
					}

				}
			}
		}

	}
	
	/**
	 * Reads the file twice: the first pass counts lines and the second fills an array of exactly
	 * that size. It returns null when the file is empty or cannot be opened.
	 */
	final String[] GetTestScriptFromFile(String sFileName) {
		FileReader fr = null;
		BufferedReader br = null;
		String[] ret = null;
		try {
			String s;

			fr = new FileReader(sFileName);
			br = new BufferedReader(fr, 8 * 1024);
			int n = 0;
			while (br.readLine() != null) {
				n++;
			}

			if (br != null)
				br.close();
			if (fr != null)
				fr.close();

			if (n == 0)
				return ret;

			ret = new String[n];

			fr = new FileReader(sFileName);
			br = new BufferedReader(fr, 8 * 1024);
			n = 0;
			while ((s = br.readLine()) != null) {
				ret[n] = new String(s);
				n++;
			}

		} catch (IOException e) {
			Debug.e(TAG, "Fail to load test list file!");
			e.printStackTrace();
		}
		if (br != null)
			try {
				br.close();
				br = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (fr != null)
			try {
				fr.close();
				fr = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		return ret;
	}
	
	
}
