/*
 * Wraps a native command-recognition engine and a wave-to-feature front end behind one object.
 * create or createEx opens both native handles, and the command, command-set and digit methods
 * forward their lists to the engine only while no recognition is running. startRecognition starts
 * a recording thread, which turns microphone audio into integer feature blocks and pushes them
 * onto a shared concurrent queue. A recognition thread polls that queue and feeds the engine, then
 * stops recording and reports the engine's stop code to the listener. A third thread reports
 * volume every 50 ms, and plain boolean fields tell the threads when to stop.
 */
package com.prilaren.clistenerproutility;

import android.content.Context;
import android.text.TextUtils;

import com.prilaren.clistenerproutility.CListenerPro.CommandInfo;
import com.prilaren.clistenerproutility.CListenerPro.EActionCommandMode;
import com.prilaren.clistenerproutility.CListenerPro.ECommandRecognitionOrder;
import com.prilaren.clistenerproutility.CListenerPro.ECommandType;
import com.prilaren.clistenerproutility.CListenerPro.EDigitRecognitionOrder;
import com.prilaren.clistenerproutility.CListenerPro.OnRecognitionListener;
import com.prilaren.clistenerproutility.CListenerPro.ResultInfo;
import com.prilaren.engine.CListenerProEngine;
import com.prilaren.engine.CListenerProEngine.ResultInfo2;
import com.prilaren.engine.WaveToFea;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One instance owns one engine handle and one feature handle at a time. The three inner thread
 * classes read and write this instance's fields directly instead of receiving them as parameters.
 */
public class CListenerProRecognizer {

	/**
	 * Milliseconds charged to each audio buffer read by the recording loop when checking the time
	 * limit.
	 */
	private static final int k_nFrameTime = 40;
	
	/**
	 * Number of initial buffers that are written to the raw wave log but not fed to feature
	 * extraction; with 0, none are skipped.
	 */
	private static final int SKIP_FRAME = 0;
	
	/**
	 * Final state of the recording loop. startRealReord resets it to UNKNOWN, and the loop sets
	 * TIME_OUT when the time limit passes. After the loop it decides whether extra buffers are
	 * drained.
	 */
	private static final int REAL_RECORD_FINAL_STATUS_UNKNOWN = 0;
	private static final int REAL_RECORD_FINAL_STATUS_TIME_OUT = 1;
	private static final int REAL_RECORD_FINAL_STATUS_EPD_FIND = 2;
	
	static final int k_FileVer = 1437204481;
	
	/**
	 * Passed to VRWaveRecord.init as the number of recorder buffers.
	 */
	private static final int k_nBufCount = 100; //100 frame
	
	/**
	 * Directory paths kept without a trailing slash, because file names such as "/CMS.data" are
	 * appended with their own leading slash. They are static, so every instance shares them.
	 */
	static String g_sLibPath = "";
	static String g_sDataPath = "";
	static String g_sWaveLogPath = "";
	
	// Save the application context
	static Context g_oAppContext = null;
	
	short m_nLangCode;
	int m_nLangID;
	int m_nSampleRate;
	
	/**
	 * Zero means the handle is not created; every engine-facing public method returns -7 while
	 * m_lEngineHandle is zero.
	 */
	long m_lEngineHandle = 0;
	long m_lWaveToFeaHandle = 0;
	/**
	 * Ints per feature frame as reported by WaveToFea. It sizes the start-point feature buffer and
	 * is passed to the engine when recognition starts.
	 */
	int m_nFeaDim = 0;
	/**
	 * Filled by WaveToFea.AddSample on each buffer. Slot 2 becomes m_nVolume for getRecordVolume,
	 * and slot 0 is what UpdateVolumeThread sends to onVolumeChange.
	 */
	int[] m_naAvgPower = new int[3];
	
	OnRecognitionListener m_oOnRecognitionListener = null;
	int m_nVolume = 0;
	
	/**
	 * Limit in milliseconds, compared against the buffer count times k_nFrameTime in the recording
	 * loop.
	 */
	int m_nMaxRecognitionTime = 10000;	// 10sec
	
	long m_lSessionId = 0;
	
	RecThread m_oThRec = null;
	RealRecordThread m_oRealRecordThread = null;
	UpdateVolumeThread m_oUpdateVolumeThread = null;
	
	/**
	 * Set by stopRecognition to end the RecThread polling loop.
	 */
	boolean m_bStop = false;
	/**
	 * Set by stopRealReord to end the recording loop.
	 */
	boolean m_bStopRealRecordThread = false;
	/**
	 * Keeps UpdateVolumeThread looping; cleared when recording ends or recognition is stopped.
	 */
	boolean m_bUpdateVolume = false;

	/**
	 * Producer is RealRecordThread, consumer is RecThread. Each element is one feature block, or
	 * at the start point the whole buffered history, and startRealReord clears it before each
	 * recording.
	 */
	volatile ConcurrentLinkedQueue<int[]> m_oFeatureItems = new ConcurrentLinkedQueue<int[]>();
	
	private int m_nRealRecordFinalStatus = REAL_RECORD_FINAL_STATUS_UNKNOWN;
	
	/**
	 * Rate handed to the recorder, which may be higher than the engine's m_nSampleRate; chosen in
	 * startRecognition.
	 */
	int m_nRecorderSampleRate; // Sample Rate
	
	String m_sWaveFileName = null;
	String m_sWaveFileNameAfterWTF = null;
	private boolean m_bDumpWav = false;
	
	private static final int _START_WINDOW_NUM_ = 8;  // At least _START_WINDOW_NUM_ voice frames need to exist in window(_MAX_START_WINDOW_).
	private static final int _MAX_START_WINDOW_ = 10; // Max window length.
	private static final int _MAX_START_FEATURE_BUFFER_ = 20; // Max voice type buffer.
	
	/**
	 * Capacity in ints of the start-point feature buffer, set in create to m_nFeaDim times
	 * _MAX_START_FEATURE_BUFFER_, so it holds the latest 20 frames.
	 */
	private int g_nMaxStartFEatureBufferLen = 0;
	/**
	 * How many ints and voice-type entries the start-point buffers currently hold;
	 * RealRecordThread resets both to 0 at the start of each recording.
	 */
	private int g_nFeatureNum = 0; 
	private int g_nVoiceTypeNum = 0;
	
	/**
	 * False until the first full window check; after that, only windows ending on newly added
	 * entries are scanned.
	 */
	private boolean g_bEnoughToJudge = false;
	
	/**
	 * While true, every command, result and setting method except getPathScoreDistanceThreshold
	 * returns -200, so engine data cannot change mid-recognition.
	 */
	private boolean m_bIsStartRecognition = false;
	
	/**
	 * Set from the EnableEPD setting. When true, no features are queued until
	 * UpdateFeatureBufferAndCheckIsStart finds a voice start.
	 */
	private boolean m_bVAD_EnableFindStartPoint = false;
	
	/**
	 * Set from the FixNrMode setting to 1, 0 or -1, default 1, and passed to
	 * WaveToFea.StartWaveToFea for each recording.
	 */
	private int m_nFixNrMode = 1;
	
	private static final int MIN_SEC = 1;
	private static final int MIN_SEC_ASCII = 1;
	
	/**
	 * Builds "/CListenerPro_" plus the local time in yyyyMMdd_HHmmss form plus ".cyb". The leading
	 * slash lets it be appended to a slash-free directory, and two recordings started within the
	 * same second get the same name.
	 */
	static String getWavFilename() {
		SimpleDateFormat oDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault());

		Date oDate = new Date();

        return String.format("/CListenerPro_%s.cyb", oDateFormat.format(oDate));
    }

	/**
	 * Must run before create, because create reads both paths and createCommandSet uses the stored
	 * context. Only one trailing slash is removed, so "/a/b/" becomes "/a/b" but "/a/b//" becomes
	 * "/a/b/", and an empty string makes charAt throw.
	 */
	public static void setPath(Context a_oContext, String a_sLibPath, String a_sDataPath) {
		Log.d("setPath into");
		g_oAppContext = a_oContext;
		if (a_sLibPath.charAt(a_sLibPath.length() - 1) == '/')
			g_sLibPath = a_sLibPath.substring(0, a_sLibPath.length()-1);
		else
			g_sLibPath = a_sLibPath;
		if (a_sDataPath.charAt(a_sDataPath.length() - 1) == '/')
			g_sDataPath = a_sDataPath.substring(0, a_sDataPath.length()-1);
		else
			g_sDataPath = a_sDataPath;
		Log.d("g_oAppContext = "+g_oAppContext);
		Log.d("LibPath = "+g_sLibPath);
		Log.d("DataPath = "+g_sDataPath);
		Log.d("setPath exit");
	}

	/**
	 * Returns -99 if either handle already exists, -8 for a rate other than 8000 or 16000, and the
	 * engine's code if engine creation fails. It returns -5032 if WaveToFea cannot start, and
	 * otherwise the result of SetCheckLengthEPD. If only WaveToFea fails, the engine handle stays
	 * set, so later create calls return -99 until destroy.
	 */
	public synchronized int create(int a_nLangID, int a_nSampleRate){
		int iResult = -99;
		Log.d("create into");
		Log.d("LangID= "+a_nLangID+", Sample rate = "+a_nSampleRate);
		if(m_lEngineHandle != 0){
			Log.e("Previous CListenerPro engine is existed");
			return iResult;
		}
		if(m_lWaveToFeaHandle != 0){
			Log.e("Previous WaveToFea engine is existed");
			return iResult;
		}
		if((a_nSampleRate != 8000) && (a_nSampleRate != 16000) ){
			return -8;
		}
		m_nLangID = a_nLangID;
		m_nSampleRate = a_nSampleRate;
		m_bIsStartRecognition = false;
		
		// Settings are read before the engines start so the start-point and noise-reduction
		// choices are in place for the first recording; values already set remain if the file is
		// absent.
		GetSettingFromFile();
		
		long lParams[] = new long[1];
		iResult = CListenerProEngine.create(g_sLibPath, g_sDataPath, a_nLangID, a_nSampleRate, lParams);
		// Success needs both a zero return and a non-zero handle written into lParams[0];
		// otherwise neither handle is stored.
		if((iResult != 0)||(lParams[0] == 0)){
			Log.e("Fail to create CListenerPro engine!, error code = "+iResult);
		}else{
			m_lEngineHandle = lParams[0];
			m_lWaveToFeaHandle = WaveToFea.Init(a_nSampleRate);
			if(m_lWaveToFeaHandle == 0){
				iResult = -5032;
			}else{
				m_nFeaDim = WaveToFea.GetDim(m_lWaveToFeaHandle);
				// The final return value of create comes from this call, not from engine creation.
				// LoadCMS's result is not checked, so a missing CMS file does not fail creation.
				iResult = WaveToFea.SetCheckLengthEPD(m_lWaveToFeaHandle, 120);
				LoadCMS();
			}
			g_nMaxStartFEatureBufferLen = m_nFeaDim * _MAX_START_FEATURE_BUFFER_;
			Log.d("create exit");
		}
		return iResult;
	}
	
	/**
	 * Same sequence and return codes as create, except the extra option is passed to the engine's
	 * createEx.
	 */
	public synchronized int createEx(int a_nLangID, int a_nSampleRate, int a_nOption){
		int iResult = -99;
		Log.d("create into");
		Log.d("LangID= "+a_nLangID+", Sample rate = "+a_nSampleRate);
		if(m_lEngineHandle != 0){
			Log.e("Previous CListenerPro engine is existed");
			return iResult;
		}
		if(m_lWaveToFeaHandle != 0){
			Log.e("Previous WaveToFea engine is existed");
			return iResult;
		}
		if((a_nSampleRate != 8000) && (a_nSampleRate != 16000) ){
			return -8;
		}
		m_nLangID = a_nLangID;
		m_nSampleRate = a_nSampleRate;
		m_bIsStartRecognition = false;
		
		GetSettingFromFile();
		
		long lParams[] = new long[1];
		iResult = CListenerProEngine.createEx(g_sLibPath, g_sDataPath, a_nLangID, a_nSampleRate, a_nOption, lParams);
		if((iResult != 0)||(lParams[0] == 0)){
			Log.e("Fail to create CListenerPro engine!, error code = "+iResult);
		}else{
			m_lEngineHandle = lParams[0];
			m_lWaveToFeaHandle = WaveToFea.Init(a_nSampleRate);
			if(m_lWaveToFeaHandle == 0){
				iResult = -5032;
			}else{
				m_nFeaDim = WaveToFea.GetDim(m_lWaveToFeaHandle);
				iResult = WaveToFea.SetCheckLengthEPD(m_lWaveToFeaHandle, 120);
				LoadCMS();
			}
			g_nMaxStartFEatureBufferLen = m_nFeaDim * _MAX_START_FEATURE_BUFFER_;
			Log.d("create exit");
		}
		return iResult;
	}

	/**
	 * Returns 0 when nothing was created. Otherwise it returns the last release result, and the
	 * engine's destroy result replaces WaveToFea's when both exist.
	 */
	public synchronized int destroy(){
		Log.d("destroy into");
		int iResult = 0;
		if((m_lWaveToFeaHandle != 0)||(m_lEngineHandle != 0)){
			stopRecognition();
			// SaveCMS reads its data from the WaveToFea handle, so it must run before that handle
			// is released and zeroed.
			SaveCMS();
			if(m_lWaveToFeaHandle != 0){
				iResult = WaveToFea.Release(m_lWaveToFeaHandle);
				m_lWaveToFeaHandle = 0;
			}
			if(m_lEngineHandle != 0){
				iResult = CListenerProEngine.destroy(m_lEngineHandle);
				m_lEngineHandle = 0;
			}
			Log.d("destroy exit");
		}
		return iResult;
	}
	
	/**
	 * Shares the guard order used by most methods below: -7 without an engine, then -200 while
	 * recognizing, then -8 for an empty command or an id equal to Integer.MAX_VALUE.
	 */
	public synchronized int addSingleCommand(String sSingleCommand , int nSingleCommandId){
		Log.d("addSingleCommand into");
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		if(TextUtils.isEmpty(sSingleCommand) ||(nSingleCommandId == Integer.MAX_VALUE))
			return -8;
		int iResult = 0;
		iResult = CListenerProEngine.addSingleCommand(m_lEngineHandle, sSingleCommand, nSingleCommandId);
		Log.d("addSingleCommand exit");
		return iResult;
	}
	
	/**
	 * Invalid entries are removed from the caller's own list before conversion. If every entry is
	 * removed, ConvertCmdInfoArray returns null and the engine receives null.
	 */
	public synchronized int addSingleCommands(ArrayList<CommandInfo> oSingleCommands){
		Log.d("addSingleCommands into");
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		int iResult = 0;
		if(oSingleCommands == null)
			return -8;
		else{
			CListenerProEngine.CommandInfo2[] oCommandInfos;
			// Walking backwards means each remove only shifts elements that have already been
			// checked.
			for (int i = oSingleCommands.size() - 1; i >= 0; i--) {
				CommandInfo oCommandInfo = oSingleCommands.get(i);
				if(TextUtils.isEmpty(oCommandInfo.sCommand) ||(oCommandInfo.nCommandId == Integer.MAX_VALUE)){
					oSingleCommands.remove(i);
				}
			}
			oCommandInfos = ConvertCmdInfoArray(oSingleCommands.toArray());
			iResult = CListenerProEngine.addSingleCommands(m_lEngineHandle, oCommandInfos);
		}
		Log.d("addSingleCommands exit");
		return iResult;
	}
	
	public synchronized int deleteSingleCommand(String sSingleCommand){
		Log.d("deleteSingleCommand into");
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		if(TextUtils.isEmpty(sSingleCommand))
			return -8;
		int iResult = 0;
		iResult = CListenerProEngine.deleteSingleCommand(m_lEngineHandle, sSingleCommand);
		Log.d("deleteSingleCommand exit");
		return iResult;
	}
	
	/**
	 * No id value is rejected here; the engine's return code is passed through.
	 */
	public synchronized int deleteSingleCommand(int nSingleCommandId){
		Log.d("deleteSingleCommand into");
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		int iResult = 0;
		iResult = CListenerProEngine.deleteSingleCommandByID(m_lEngineHandle, nSingleCommandId);
		Log.d("deleteSingleCommand exit");
		return iResult;
	}
	
	public synchronized int deleteAllSingleCommand(){
		Log.d("deleteAllSingleCommand into");
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		int iResult = 0;
		iResult = CListenerProEngine.deleteAllSingleCommand(m_lEngineHandle);
		Log.d("deleteAllSingleCommand exit");
		return iResult;
	}
	
	/**
	 * Data commands are first written to "DataCmd<id>.txt" in the app files directory, one line
	 * each. For character-spacing languages, each line also carries tab-separated sections from
	 * parseIntoSections. An IOException returns CListenerPro_ERR_Open_File_Failed without calling
	 * the engine.
	 */
	public synchronized int createCommandSet(int nCommandSetId, ArrayList<CommandInfo> oaActionCommands, boolean[] baIsActionCommandBySectionEnable, 
			ArrayList<CommandInfo> oaDataCommands, boolean[] baIsDataCommandBySectionEnable,
			ArrayList<CommandInfo> oaOptionCommands, boolean[] baIsOptionCommandBySectionEnable, 
			ECommandRecognitionOrder eCommandRecognitionOrder, boolean bIsCharacterSpacingLanguage){
		Log.d("createCommandSet into, nCommandSetId = "+nCommandSetId);
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		
		CListenerProEngine.CommandInfo2[] oaDataCmdInfo = null;
		CListenerProEngine.CommandInfo2[] oaActionCmdInfo = null;
		CListenerProEngine.CommandInfo2[] oaOptionCmdInfo = null;
		int iResult;
		
		try {
			if (oaDataCommands != null) {
				String sPath = g_oAppContext.getFilesDir().getAbsolutePath();
				String sSentencePath = sPath + "/DataCmd" + nCommandSetId + ".txt";
				BufferedWriter oBW = new BufferedWriter(new FileWriter(sSentencePath), 8192);
				int nDataCmdLen = oaDataCommands.size();
				if (bIsCharacterSpacingLanguage){
					for (int i = 0; i < nDataCmdLen; i++) {

						// Concatenating with an empty string writes "null" for a null command
						// instead of throwing; parseIntoSections then returns null, so no sections
						// follow.
						oBW.write(oaDataCommands.get(i).sCommand+ "");// write the original command is the first line.
						String[] saPartialString = null;
						saPartialString = parseIntoSections(oaDataCommands.get(i).sCommand);
						if (saPartialString != null && saPartialString.length > 0) {
							// The caller's CommandInfo is changed: sPartialCommand is rebuilt as
							// each section followed by a tab, for example "ab\tcd\t" for "ab cd".
							// It is left untouched when no sections are found.
							oaDataCommands.get(i).sPartialCommand = "";
							for (String sPartialString : saPartialString) {
								oBW.write("\t" + sPartialString + "");// write the
																		// partial
																		// string
								oaDataCommands.get(i).sPartialCommand += sPartialString + "\t";
							}
						}
						oBW.newLine();
					}
				}else{
					for(int i = 0;i<nDataCmdLen;i++){
						oBW.write(oaDataCommands.get(i).sCommand+ "");//write the command is the first line.
						oBW.newLine();
					}
				}
				// Conversion happens after the loop so each CommandInfo2 carries the
				// sPartialCommand just built.
				oaDataCmdInfo = ConvertCmdInfoArray(oaDataCommands.toArray());
				oBW.flush();
				oBW.close();
			}
			
			if(oaActionCommands!= null){
				oaActionCmdInfo = ConvertCmdInfoArray(oaActionCommands.toArray());
			}
			if(oaOptionCommands!= null){
				oaOptionCmdInfo = ConvertCmdInfoArray(oaOptionCommands.toArray());
			}
			Log.d("createCommandSet parse end, nCommandSetId = "+nCommandSetId);
			// A null list becomes a null array for the engine, as does an empty one via
			// ConvertCmdInfoArray.
			iResult = CListenerProEngine.createCommandSet(m_lEngineHandle, nCommandSetId, oaActionCmdInfo, baIsActionCommandBySectionEnable, oaDataCmdInfo,
					baIsDataCommandBySectionEnable, oaOptionCmdInfo, baIsOptionCommandBySectionEnable, ConvertCmdRecogOrder(eCommandRecognitionOrder),bIsCharacterSpacingLanguage);
		} catch (IOException e) {
			Log.e("Fail to save oaDataCommands information");
			e.printStackTrace();
			iResult = CListenerPro.CListenerPro_ERR_Open_File_Failed;
		}
		Log.d("createCommandSet exit, nCommandSetId = "+nCommandSetId);
		return iResult;
	}
	
	/**
	 * Predicts how many entries createCommandSet would give the engine, without touching it. Each
	 * data command counts once plus its number of sections for character-spacing languages; action
	 * and option commands count once each. It is static synchronized, so it locks the class, not
	 * an instance.
	 */
	public synchronized static int calculateCommandSetCommandNum(int nCommandSetId, ArrayList<CommandInfo> oaActionCommands,
															ArrayList<CommandInfo> oaDataCommands, ArrayList<CommandInfo> oaOptionCommands, 
															boolean bIsCharacterSpacingLanguage){
		Log.d("calculateCommandSetCommandNum into, nCommandSetId = " + nCommandSetId);
		int nCommandNum = 0;
		if (oaDataCommands != null) {
			int nDataCmdLen = oaDataCommands.size();
			if (bIsCharacterSpacingLanguage){
				// Example: a data command "ab cd" splits into ["ab", "cd"], so it adds 1 here and
				// 2 below, 3 in all.
				nCommandNum += nDataCmdLen;
				for (int i = 0; i < nDataCmdLen; i++) {
					String[] saPartialString = null;
					saPartialString = parseIntoSections(oaDataCommands.get(i).sCommand);
					if (saPartialString != null && saPartialString.length > 0) {
						nCommandNum += saPartialString.length;
					}
				}
			}else{
				nCommandNum += nDataCmdLen;
			}
		}
		if(oaActionCommands!= null){
			nCommandNum += oaActionCommands.size();
		}
		if (oaOptionCommands != null) {
			nCommandNum += oaOptionCommands.size();
		}
		Log.d("calculateCommandSetCommandNum exit, nCommandSetId = "
				+ nCommandSetId);
		return nCommandNum;
	}
	
	/**
	 * oCommandInfo must not be null, since its fields are read in the validity check.
	 */
	public synchronized int addCommand(int nCommandSetId, CommandInfo oCommandInfo, ECommandType eCommandType){
		Log.d("addCommand into, nCommandSetId = "+nCommandSetId);
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		if(TextUtils.isEmpty(oCommandInfo.sCommand) ||(oCommandInfo.nCommandId == Integer.MAX_VALUE))
			return -8;
		int iResult = 0;
		// Command types map to ACTION 0, DATA 1 and OPTION 2; the engine receives -1 for any other
		// constant.
		iResult = CListenerProEngine.addCommand(m_lEngineHandle, nCommandSetId, ConvertCmdInfo(oCommandInfo), ConvertCmdType(eCommandType));
		Log.d("addCommand exit");
		return iResult;
	}
	
	/**
	 * Only DATA commands in a character-spacing language are written to
	 * "addCommandsToCmdSet<id>.txt" and get sPartialCommand filled. Unlike addSingleCommands,
	 * entries are not filtered.
	 */
	public synchronized int addCommands(int nCommandSetId, ArrayList<CommandInfo> oaCommandInfos, boolean[] baIsCommandBySectionEnable, ECommandType eCommandType, boolean bIsCharacterSpacingLanguage){
		Log.d("addCommands into, nCommandSetId = "+nCommandSetId);
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		int iResult = 0;
		if(oaCommandInfos == null)
			return -8;
		else{
			CListenerProEngine.CommandInfo2[] oCommandInfos = null;
			if(eCommandType == ECommandType.DATA){
				String sPath = g_oAppContext.getFilesDir().getAbsolutePath();
				String sSentencePath = sPath + "/addCommandsToCmdSet" + nCommandSetId + ".txt";
				if (bIsCharacterSpacingLanguage){
					int nCmdLen = oaCommandInfos.size();
					try {
						BufferedWriter oBW = new BufferedWriter(new FileWriter(sSentencePath), 8192);
						for (int i = 0; i < nCmdLen; i++) {

							oBW.write(oaCommandInfos.get(i).sCommand+ "");// write the original command is the first line.
							String[] saPartialString = null;
							saPartialString = parseIntoSections(oaCommandInfos.get(i).sCommand);
							if (saPartialString != null && saPartialString.length > 0) {
								oaCommandInfos.get(i).sPartialCommand = "";
								for (String sPartialString : saPartialString) {
									oBW.write("\t" + sPartialString + "");// write the
																			// partial
																			// string
									oaCommandInfos.get(i).sPartialCommand += sPartialString + "\t";
								}
							}
							oBW.newLine();
						}
						oBW.flush();
						oBW.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				oCommandInfos = ConvertCmdInfoArray(oaCommandInfos.toArray());
			}else{
				oCommandInfos = ConvertCmdInfoArray(oaCommandInfos.toArray());
			}
			iResult = CListenerProEngine.addCommands(m_lEngineHandle, nCommandSetId, oCommandInfos, baIsCommandBySectionEnable, ConvertCmdType(eCommandType));
		}
		Log.d("addCommands exit");
		return iResult;
	}
	
	public synchronized int deleteCommand(int nCommandSetId, CommandInfo oCommandInfo, ECommandType eCommandType){
		Log.d("deleteCommand into, CommandSetId = "+nCommandSetId);
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		// This overload also rejects a null CommandInfo, unlike addCommand.
		if( oCommandInfo == null || TextUtils.isEmpty(oCommandInfo.sCommand) ||(oCommandInfo.nCommandId == Integer.MAX_VALUE))
			return -8;
		int iResult = 0;
		iResult = CListenerProEngine.deleteCommand(m_lEngineHandle, nCommandSetId, ConvertCmdInfo(oCommandInfo), ConvertCmdType(eCommandType));
		Log.d("deleteCommand exit");
		return iResult;
	}
	
	public synchronized int deleteCommand(int nCommandSetId, String sCommand, ECommandType eCommandType){
		Log.d("deleteCommand by string into, CommandSetId = "+nCommandSetId);
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		if( TextUtils.isEmpty(sCommand) )
			return -8;
		int iResult = 0;
		iResult = CListenerProEngine.deleteCommandByString(m_lEngineHandle, nCommandSetId, sCommand, ConvertCmdType(eCommandType));
		Log.d("deleteCommand by string exit");
		return iResult;
	}
	
	public synchronized int deleteCommand(int nCommandSetId, int nCommandId, ECommandType eCommandType){
		Log.d("deleteCommand by id into, CommandSetId = "+nCommandSetId);
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		if( nCommandId == Integer.MAX_VALUE )
			return -8;
		int iResult = 0;
		iResult = CListenerProEngine.deleteCommandByID(m_lEngineHandle, nCommandSetId, nCommandId, ConvertCmdType(eCommandType));
		Log.d("deleteCommand by id exit");
		return iResult;
	}
	
	/**
	 * Removes every command of one type from the set in a single engine call.
	 */
	public synchronized int deleteCommand(int nCommandSetId, ECommandType eCommandType){
		Log.d("deleteCommand by type into, CommandSetId = "+nCommandSetId);
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		int iResult = 0;
		iResult = CListenerProEngine.deleteCommands(m_lEngineHandle, nCommandSetId, ConvertCmdType(eCommandType));
		Log.d("deleteCommand by type exit");
		return iResult;
	}
	
	public synchronized int destroyCommandSet(int nCommandSetId){
		Log.d("destroyCommandSet into, CommandSetId = "+nCommandSetId);
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		int iResult = 0;
		iResult = CListenerProEngine.destroyCommandSet(m_lEngineHandle, nCommandSetId);
		Log.d("destroyCommandSet exit");
		return iResult;
	}

	public synchronized int destroyAllCommandSet(){
		Log.d("destroyAllCommandSet into");
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		int iResult = 0;
		iResult = CListenerProEngine.destroyAllCommandSet(m_lEngineHandle);
		Log.d("destroyAllCommandSet exit");
		return iResult;
	}
	
	public synchronized int deleteAllCommands(){
		Log.d("deleteAllCommands into");
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		int iResult = 0;
		iResult = CListenerProEngine.deleteAllCommands(m_lEngineHandle);
		Log.d("deleteAllCommands exit");
		return iResult;
	}
	
	public synchronized int saveAllCommands(String sFileName){
		Log.d("saveAllCommands into");
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		if(TextUtils.isEmpty(sFileName))
			return -8;
		int iResult = 0;
		iResult = CListenerProEngine.saveAllCommands(m_lEngineHandle, sFileName);
		Log.d("saveAllCommands exit");
		return iResult;
	}
	
	public synchronized int loadAllCommands(String sFileName){
		Log.d("loadAllCommands into");
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		if(TextUtils.isEmpty(sFileName))
			return -8;
		int iResult = 0;
		iResult = CListenerProEngine.loadAllCommands(m_lEngineHandle, sFileName);
		Log.d("loadAllCommands exit");
		return iResult;
	}
	
	/**
	 * The digit arrays and order are passed to the engine without checks here.
	 */
	public synchronized int enableDigit(String[] saDigits, int[] naDigitIds, EDigitRecognitionOrder eDigitRecognitionOrder){
		Log.d("enableDigit into");
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		int iResult = 0;
		iResult = CListenerProEngine.enableDigit(m_lEngineHandle, saDigits, naDigitIds, ConvertDigitRecogOrder(eDigitRecognitionOrder));
		Log.d("enableDigit exit");
		return iResult;
	}
	

	/**
	 * Returns -7 without an engine, -200 while the previous RecThread is alive, and otherwise 0 at
	 * once; results arrive through the listener. With an 8000 engine the recorder runs at 8000.
	 * With a 16000 engine a request of 44100 is kept, while 8000 is raised to 16000.
	 */
	public synchronized int startRecognition(long lSessionId, int nMaxRecognitionTime, OnRecognitionListener oOnRecognitionListener, int nRecorderSampleRate){
		Log.d("startRecognition into");
		int iResult = 0;
		if(m_lEngineHandle ==0)
			return -7;
		if(m_oThRec!=null && m_oThRec.isAlive()){
			Log.e("Previous recognizing still running");
			return -200;
		}
		// Set before the threads start so command and result calls are refused immediately, not
		// only once RecThread runs.
		m_bIsStartRecognition = true;
		
		m_lSessionId = lSessionId;
		
		m_nMaxRecognitionTime = nMaxRecognitionTime;
		m_oOnRecognitionListener = oOnRecognitionListener;
		if (m_nSampleRate == 8000){
			m_nRecorderSampleRate = m_nSampleRate;
		}else{
			if(nRecorderSampleRate >= m_nSampleRate){
				m_nRecorderSampleRate = nRecorderSampleRate;
			}else{
				m_nRecorderSampleRate = m_nSampleRate;
			}
		}
		// The recording thread is started first because RecThread calls isAlive on
		// m_oRealRecordThread when the queue is empty. startRealReord does nothing if a previous
		// recording thread is still referenced.
		startRealReord();
		
		m_oThRec = new RecThread();
		// Cleared before start so a stop from the previous session does not end the new thread at
		// once.
		m_bStop = false;
		
		//reset volume
		m_nVolume = 0;
		
		m_oThRec.start();
		Log.d("startRecognition exit");
		return iResult;
	}
	
	
	/**
	 * Uses the engine's own sample rate as the recorder rate.
	 */
	public synchronized int startRecognition(long lSessionId, int nMaxRecognitionTime, OnRecognitionListener oOnRecognitionListener){
		return startRecognition(lSessionId, nMaxRecognitionTime, oOnRecognitionListener, m_nSampleRate);
	}
	
	/**
	 * Not synchronized, so it can be polled while recognition holds no lock. It returns -7 without
	 * an engine and -101 when not recognizing; otherwise it gives slot 2 of the last power
	 * reading.
	 */
	public int getRecordVolume(){
		Log.d("getRecordVolume into");
		/* No error */
		int iResult = 0;
		if(m_lEngineHandle ==0){
			iResult = -7;
		}else{
			if(!m_bIsStartRecognition) {
				iResult = -101;
			}else {
				Log.d("getRecordVolume exit");
				iResult = m_nVolume;
			}
		}
		return iResult;
	}

	public long getSessionId(){
		return m_lSessionId;
	}
	
	/**
	 * Returns -7 without an engine and -201 if RecThread is still alive after about 5 seconds of
	 * 50 ms checks; otherwise it returns 0. Clearing m_bStop lets RecThread run its own shutdown,
	 * which stops recording and notifies the listener.
	 */
	public synchronized int stopRecognition(){
		/* No error */
		int iResult = 0;
		int iCount = 0;
		Log.d("stopRecognition into");
		if(m_lEngineHandle ==0){
			iResult = -7;
		}else{
			m_bIsStartRecognition = false;
			/* stop engine */
			if(m_oThRec != null){
				if(m_oThRec.isAlive()){
					m_bUpdateVolume = false;
					m_bStop = true;
			
					/* Wait recognition end */
					while(iCount++ < 100){
						if(m_oThRec.isAlive()){
							try{
								Thread.sleep(50);
							}catch(InterruptedException e){
							}
						}else{
							break;
						}
					}
					m_nVolume = 0;
			
					Log.d("stopRecognition exit");
					if(iCount>=100){
						/* Timeout */
						iResult = -201;
					}
				}else{
					// The reference is dropped only when the thread has already finished; a thread
					// stopped above stays referenced, and startRecognition checks isAlive rather
					// than null.
					m_oThRec = null;
				}
				
			}
		}
		return iResult;
	}

	
	/**
	 * Passing null asks the engine for a count only, the same pattern getVsrResult uses to size
	 * its array. Otherwise the engine fills a parallel ResultInfo2 array. The first returned
	 * entries of pResult are replaced with new objects, so the array must be at least that long.
	 * Results can only be read once recognition has ended.
	 */
	public synchronized int getNBestResult(ResultInfo[] pResult){
		Log.d("getNBestResult into");
		int iResult = 0;
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		if(pResult == null){
			iResult = CListenerProEngine.getMixtureNBestResult(m_lEngineHandle, null);
		}
		else{
			// Each slot gets a fresh ResultInfo2 of the same length as pResult so the engine has
			// objects to fill.
			CListenerProEngine.ResultInfo2[] oResultInfo2s = ConveretResultInfoArray(pResult);
			iResult = CListenerProEngine.getMixtureNBestResult(m_lEngineHandle, oResultInfo2s );
			if(iResult > 0){
				for(int i= 0;  i<iResult; i++){
					pResult[i] = new ResultInfo();
					pResult[i].nCommandSetId = oResultInfo2s[i].mCmdSetID;
					pResult[i].sDigit = oResultInfo2s[i].mDigitStr;
					pResult[i].nSingleCommandId = oResultInfo2s[i].mSingleCmdID;
					pResult[i].sSingleCommand = oResultInfo2s[i].mSingleCmdStr;
					pResult[i].nActionCommandId = oResultInfo2s[i].mActionCmdID;
					pResult[i].sActionCommand = oResultInfo2s[i].mActionCmdStr;
					pResult[i].nDataCommandId = oResultInfo2s[i].mDataCmdID;
					pResult[i].sDataCommand = oResultInfo2s[i].mDataCmdStr;
					pResult[i].nOptionCommandId = oResultInfo2s[i].mOptionCmdID;
					pResult[i].sOptionCommand = oResultInfo2s[i].mOptionCmdStr;
					pResult[i].sDataRecognitionResult = oResultInfo2s[i].mDataRecogResultStr;
					pResult[i].nPathScore = oResultInfo2s[i].mPathScore;
					pResult[i].nConfidenceWGScore = oResultInfo2s[i].mConfidenceWGScore;
					pResult[i].nConfidenceWSScore = oResultInfo2s[i].mConfidenceWSScore;
					
				}
			}
			
			Log.d("getNBestResult exit, result num = "+iResult);
		}
		
		return iResult;
	}
	
	/**
	 * Same flow as getNBestResult, but path and confidence scores are not copied, so those fields
	 * keep ResultInfo defaults.
	 */
	public synchronized int getCandidateNBestResult(ResultInfo[] oaResult, int nCandidateNum){
		Log.d("getCandidateNBestResult into");
		int iResult = 0;
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		if(oaResult == null){
			iResult = CListenerProEngine.getCandidateResult(m_lEngineHandle, null,nCandidateNum);
		}
		else{
			CListenerProEngine.ResultInfo2[] oResultInfo2s = ConveretResultInfoArray(oaResult);
			iResult = CListenerProEngine.getCandidateResult(m_lEngineHandle, oResultInfo2s, nCandidateNum);
			if(iResult > 0){
				for(int i= 0;  i<iResult; i++){
					oaResult[i] = new ResultInfo();
					oaResult[i].nCommandSetId = oResultInfo2s[i].mCmdSetID;
					oaResult[i].sDigit = oResultInfo2s[i].mDigitStr;
					oaResult[i].nSingleCommandId = oResultInfo2s[i].mSingleCmdID;
					oaResult[i].sSingleCommand = oResultInfo2s[i].mSingleCmdStr;
					oaResult[i].nActionCommandId = oResultInfo2s[i].mActionCmdID;
					oaResult[i].sActionCommand = oResultInfo2s[i].mActionCmdStr;
					oaResult[i].nDataCommandId = oResultInfo2s[i].mDataCmdID;
					oaResult[i].sDataCommand = oResultInfo2s[i].mDataCmdStr;
					oaResult[i].nOptionCommandId = oResultInfo2s[i].mOptionCmdID;
					oaResult[i].sOptionCommand = oResultInfo2s[i].mOptionCmdStr;
					oaResult[i].sDataRecognitionResult = oResultInfo2s[i].mDataRecogResultStr;
				}
			}
			
			Log.d("getCandidateNBestResult exit, result num = "+iResult);
		}
		return iResult;
	}
	
	public synchronized int enableCommandSet(int nCommandSetId, boolean bEnable){
		Log.d("enableCommandSet into, commandSetID = "+nCommandSetId);
		int iResult = 0;
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		Log.d("enableCommandSet exit");
		iResult = CListenerProEngine.enableCommandSet(m_lEngineHandle, nCommandSetId, bEnable);
		return iResult;
	}
	
	public synchronized int setActionCmdMode(int nCommandSetId, EActionCommandMode eActionCommandMode){
		Log.d("setActionCmdMode into, commandSetID = "+nCommandSetId+", eActionCommandMode = "+eActionCommandMode);
		int iResult = 0;
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		Log.d("setActionCmdMode exit");
		iResult = CListenerProEngine.setActionCmdMode(m_lEngineHandle, nCommandSetId, ConvertActionCommandMode(eActionCommandMode));
		return iResult;
	}
	
	public synchronized int setPathScoreDistanceThreshold(int nPathScoreDistanceThreshold){
		Log.d("setPathScoreDistanceThreshold into, nPathScoreDistanceThreshold = "+nPathScoreDistanceThreshold);
		int iResult = 0;
		if(m_lEngineHandle ==0)
			return -7;
		if(m_bIsStartRecognition){
			Log.e("CListenerPro is recognizing!");
			return -200;
		}
		Log.d("setPathScoreDistanceThreshold exit");
		iResult = CListenerProEngine.setPathScoreDistanceThreshold(m_lEngineHandle, nPathScoreDistanceThreshold);
		return iResult;
	}
	
	/**
	 * Allowed during recognition, unlike the setter. The value arrives in element 0, so the array
	 * needs at least one element.
	 */
	public synchronized int getPathScoreDistanceThreshold(int[] naPathScoreDistanceThreshold){
		Log.d("getPathScoreDistanceThreshold into");
		int iResult = 0;
		if(m_lEngineHandle ==0)
			return -7;
		if(naPathScoreDistanceThreshold == null)
			return -8;
		iResult = CListenerProEngine.getPathScoreDistanceThreshold(m_lEngineHandle, naPathScoreDistanceThreshold);
		Log.d("getPathScoreDistanceThreshold exit, naPathScoreDistanceThreshold = "+naPathScoreDistanceThreshold[0]);
		return iResult;
	}
	

	/**
	 * The threads check the listener for null before each callback, so clearing it silences later
	 * callbacks without stopping recognition.
	 */
	public synchronized int unregisterRecognitionListener(){
		Log.d("unregisterRecognitionListener into");
		m_oOnRecognitionListener = null;
		Log.d("unregisterRecognitionListener exit");
		return 0;
	}
	
	/**
	 * Maps the mode to 0, 1 or 2 for the engine and -1 for any other constant; a null enum makes
	 * the switch throw NullPointerException.
	 */
	private  int ConvertActionCommandMode(CListenerPro.EActionCommandMode eActionCommandMode){
		switch (eActionCommandMode) {
		case ACTION_CMD_MODE_NECESSARY:
			return 0;
		case ACTION_CMD_MODE_SKIP:
			return 1;
		case ACTION_CMD_MODE_OPTION:
			return 2;
		default:
			break;
		}
		return -1;
	}
	private int ConvertCmdType(ECommandType eCommandType){
		switch (eCommandType) {
		case ACTION:
			return 0;
		case DATA:
			return 1;
		case OPTION:
			return 2;
		default:
			break;
		}
		return -1;
	}
	
	/**
	 * Copies command text, partial sections and id into the engine's type; a null input gives
	 * null.
	 */
	private CListenerProEngine.CommandInfo2 ConvertCmdInfo(CommandInfo oCommandInfo2){
		if (oCommandInfo2 == null)
			return null;
		CListenerProEngine.CommandInfo2 oCommandInfo = new CListenerProEngine.CommandInfo2(oCommandInfo2.sCommand, oCommandInfo2.sPartialCommand, oCommandInfo2.nCommandId);

		return oCommandInfo;
	}
	
	/**
	 * Accepts the Object[] from ArrayList.toArray, so every element must be a CommandInfo or the
	 * cast throws. A null or empty array returns null, which the engine then receives in place of
	 * an empty list.
	 */
	private CListenerProEngine.CommandInfo2[] ConvertCmdInfoArray(Object[] oCommandInfo2s){
		if(oCommandInfo2s == null)
			return null;
		if(oCommandInfo2s.length <= 0)
			return null;
		
		int iLength = oCommandInfo2s.length;
		CommandInfo oCommandInfo;
		CListenerProEngine.CommandInfo2[] oCommandInfos = new CListenerProEngine.CommandInfo2[iLength];
		
		for(int i = 0;i<iLength; i++){
			oCommandInfo = (CommandInfo)oCommandInfo2s[i];
			oCommandInfos[i] = new CListenerProEngine.CommandInfo2(oCommandInfo.sCommand, oCommandInfo.sPartialCommand, oCommandInfo.nCommandId);
		}
		
		return oCommandInfos;
	}

	/**
	 * AUTO_SET_BY_LANGUAGE 0, ACTION_DATA_OPTION 1, DATA_OPTION_ACTION 2, and -1 otherwise.
	 */
	private int ConvertCmdRecogOrder(ECommandRecognitionOrder eCommandRecognitionOrder){
		switch (eCommandRecognitionOrder) {
		case AUTO_SET_BY_LANGUAGE:
			return 0;
		case ACTION_DATA_OPTION:
			return 1;
		case DATA_OPTION_ACTION:
			return 2;
		default:
			break;
		}
		return -1;
	}

	/**
	 * Builds empty ResultInfo2 objects of matching length for the engine to fill; a null input
	 * gives null.
	 */
	private ResultInfo2[] ConveretResultInfoArray(ResultInfo[] oResultInfos){
		if(oResultInfos == null)
			return null;
		int iLength = oResultInfos.length;
		ResultInfo2[] oResultInfo2s = new ResultInfo2[iLength];
		for(int i = 0;i<iLength; i++){
			oResultInfo2s[i] = new ResultInfo2();
		}
		return 	oResultInfo2s;
	}
	
	/**
	 * AUTO_SET_BY_LANGUAGE 0, ACTION_DIGITS 1, DIGITS_ACTION 2, and -1 otherwise.
	 */
	private int ConvertDigitRecogOrder(EDigitRecognitionOrder eDigitRecognitionOrder){
		switch (eDigitRecognitionOrder) {
		case AUTO_SET_BY_LANGUAGE:
			return 0;
		case ACTION_DIGITS:
			return 1;
		case DIGITS_ACTION:
			return 2;
		default:
			break;
		}
		return -1;
	}
	
	/**
	 * Splits a command into distinct pieces longer than one character, in order of first
	 * appearance. oAlphebet collects text between brackets, oAlphebetsPartial a run of one
	 * script's letters without gaps, and oLatinMixPartial text up to a switch between OTHER_LETTER
	 * and Latin letters. Example: "ab cd" gives ["ab", "cd"], as does "ab(cd)". Two ideographs
	 * followed by "ok" give the ideograph pair and "ok". A piece equal to the whole input is only
	 * dropped at the end.
	 */
	private static String[] parseIntoSections(String _sString){
		if(_sString == null)
			return null;
		List<String> oPartialCommands = new ArrayList<String>(4);
		StringBuffer oAlphebet = new StringBuffer();
		StringBuffer oLatinMixPartial = new StringBuffer();
		StringBuffer oAlphebetsPartial = new StringBuffer();
		char[] caInput = _sString.toCharArray();
		char[] caOpenBrackets = {'(', '[', '{'};
		char[] caCloseBrackets = {')', ']', '}'};
		int iCount = 0;
		int Type = 0;
		
		boolean bWasLatinCharLastTime = false;
		
		for(int i = 0; i<caInput.length; i++){
			char c = caInput[i];
			Type = Character.getType(c);
			// OTHER_LETTER covers scripts without case, such as CJK ideographs; digits, spaces and
			// punctuation fall into the non-letter branch below.
			if(Type == Character.OTHER_LETTER){
				// switching from latin letters: flush the pending partial strings
				if(bWasLatinCharLastTime)
					if((iCount  = oAlphebetsPartial.length())>0){
						if(iCount > 1){//write the processed string into list;
							String sString = oAlphebetsPartial.toString();
							if(!oPartialCommands.contains(sString)){
								oPartialCommands.add(sString);
							}
						}
						oAlphebetsPartial.delete(0, iCount);
					}
				if(bWasLatinCharLastTime)
					if((iCount  = oLatinMixPartial.length())>0){
						// Trailing spaces or punctuation are trimmed so a piece never ends in a
						// separator.
						for (int j = iCount - 1; j >= 0; j--) {
							Type = Character.getType(oLatinMixPartial.charAt(j));
							if (Type == Character.OTHER_LETTER
									|| Type == Character.LOWERCASE_LETTER || Type == Character.UPPERCASE_LETTER) {
								break;
							}
							oLatinMixPartial.deleteCharAt(j);
						}
						int length = oLatinMixPartial.length();
						if (length > 1) {
							String sString = oLatinMixPartial.toString();
							if (!oPartialCommands.contains(sString)) {
								oPartialCommands.add(sString);
							}
						}
						oLatinMixPartial.delete(0, length);
					}
				oAlphebetsPartial.append(c);
				oLatinMixPartial.append(c);
				oAlphebet.append(c);
				bWasLatinCharLastTime  = false;
			}else if(Type != Character.LOWERCASE_LETTER && Type != Character.UPPERCASE_LETTER){
				iCount = oAlphebetsPartial.length();
				if(iCount > 1){
					String sString = oAlphebetsPartial.toString();
					if(!oPartialCommands.contains(sString)){
						oPartialCommands.add(sString);
					}
				}
				if(c == '(' || c == ')' || c == '[' || c == ']' || c == '{' || c == '}' || c == '<' || c == '>'){
					// a bracket ends the current section
					for (int j = oAlphebet.length() - 1; j >= 0; j--) {
						Type = Character.getType(oAlphebet.charAt(j));
						if (Type == Character.OTHER_LETTER
								|| Type == Character.LOWERCASE_LETTER || Type == Character.UPPERCASE_LETTER) {
							break;
						}
						oAlphebet.deleteCharAt(j);
					}
					iCount = oAlphebet.length();
					if(iCount > 1){
						String sString = oAlphebet.toString();
						if(!oPartialCommands.contains(sString)){
							oPartialCommands.add(sString);
						}
					}
					oAlphebet.delete(0, iCount);
				}else{
					oAlphebet.append(c);
				}
				// In the bracket case iCount now holds oAlphebet's length, which is at least the
				// run's length, so StringBuffer.delete clearing past the end still empties the
				// run.
				oAlphebetsPartial.delete(0, iCount);
				// Non-letters stay in the mixed piece, so "ab cd" remains one mixed piece until a
				// script switch.
				oLatinMixPartial.append(c);
			}else{
				// switching to latin letters: flush the pending partial strings
				if(!bWasLatinCharLastTime)
					if((iCount = oAlphebetsPartial.length()) > 0){
						if(iCount > 1){
							String sString = oAlphebetsPartial.toString();
							if(!oPartialCommands.contains(sString)){
								oPartialCommands.add(sString);
							}
						}
						oAlphebetsPartial.delete(0, iCount);
					}
				if(!bWasLatinCharLastTime)
					if((iCount = oLatinMixPartial.length()) > 0){
						for (int j = iCount - 1; j >= 0; j--) {
							Type = Character.getType(oLatinMixPartial.charAt(j));
							if (Type == Character.OTHER_LETTER
									|| Type == Character.LOWERCASE_LETTER || Type == Character.UPPERCASE_LETTER) {
								break;
							}
							oLatinMixPartial.deleteCharAt(j);
						}
						iCount = oLatinMixPartial.length();
						if(iCount > 1){
							String sString = oLatinMixPartial.toString();
							if(!oPartialCommands.contains(sString)){
								oPartialCommands.add(sString);
							}
						}
						oLatinMixPartial.delete(0, iCount);
					}
				oAlphebetsPartial.append(c);
				oLatinMixPartial.append(c);
				oAlphebet.append(c);
				// The flag is left unchanged by non-letters, so a space between two Latin runs
				// does not count as a switch.
				bWasLatinCharLastTime  = true;
			}//else
		}//for
		//process the following things
		if(oAlphebetsPartial.length()>1){
			String sString = oAlphebetsPartial.toString();
			if((!_sString.equals(sString)) && (!oPartialCommands.contains(sString))){
				oPartialCommands.add(sString);
			}
		}
		if(oAlphebet.length()>1){
			String sString = oAlphebet.toString();
			if((!_sString.equals(sString)) && (!oPartialCommands.contains(sString))){
				oPartialCommands.add(sString);
			}
		}
		// Trimming only applies when the mixed piece is shorter than the input, since an untrimmed
		// full-length piece is rejected below as equal to the input.
		if((iCount = oLatinMixPartial.length())<caInput.length){
			for (int j = iCount - 1; j >= 0; j--) {
				Type = Character.getType(oLatinMixPartial.charAt(j));
				if (Type == Character.OTHER_LETTER
						|| Type == Character.LOWERCASE_LETTER || Type == Character.UPPERCASE_LETTER) {
					break;
				}
				oLatinMixPartial.deleteCharAt(j);
			}
		}
		if(oLatinMixPartial.length() > 1){
			String sString = oLatinMixPartial.toString();
			if((!_sString.equals(sString)) && (!oPartialCommands.contains(sString))){
				oPartialCommands.add(sString);
			}
		}
		String[] asTemp = new String[oPartialCommands.size()];
		return oPartialCommands.toArray(asTemp);
	}

	/**
	 * Edit distance with unit costs for insert, delete and substitute, using two rows of length
	 * s0+1 swapped after each character of s1. Example: "kitten" and "sitting" give 3. The
	 * identity check returns 0 for the same reference, including two nulls; any other null throws.
	 */
	static int LevenshteinDistance (String s0, String s1) {
        if (s0 == s1) return 0;

        int len0 = s0.length() + 1;
        int len1 = s1.length() + 1;

        // the array of distances
        int[] cost = new int[len0];
        int[] newcost = new int[len0];

        // initial cost of skipping prefix in String s0
        for (int i = 0; i < cost.length; i++) cost[i] = i;

        // dynamically computing the array of distances

        // transformation cost for each letter in s1
        for (int j = 1; j < len1; j++) {
                // initial cost of skipping prefix in String s1
                newcost[0] = j;

                // transformation cost for each letter in s0
                for(int i = 1; i < len0; i++) {
                        // matching current letters in both strings
                        int match = (s0.charAt(i - 1) == s1.charAt(j - 1)) ? 0 : 1;

                        // computing cost for each transformation
                        int cost_replace = cost[i - 1] + match;
                        // Each cell takes the cheapest of the diagonal plus a mismatch cost, the
                        // cell above plus one, and the cell to the left plus one.
                        int cost_insert  = cost[i] + 1;
                        int cost_delete  = newcost[i - 1] + 1;

                        // keep minimum cost
                        newcost[i] = Math.min(Math.min(cost_insert, cost_delete), cost_replace);
                }

                // swap cost/newcost arrays
                int[] swap = cost; cost = newcost; newcost = swap;
        }

        // the distance is the cost for transforming all letters in both strings
        return cost[len0 - 1];
	}
	
	/**
	 * A new thread is created only when no recording thread is referenced. The queue is cleared
	 * and the stop flag and final status are reset before start so the thread never sees the
	 * previous session's state.
	 */
	private synchronized void startRealReord(){
		Log.d("startRealReord into");
		if (m_oRealRecordThread == null) {
			Log.d("Start real record thread.");
			m_oFeatureItems.clear();
			m_oRealRecordThread = new RealRecordThread();
			m_bStopRealRecordThread = false;
			m_nRealRecordFinalStatus = REAL_RECORD_FINAL_STATUS_UNKNOWN;
			m_oRealRecordThread.start();
		}
		Log.d("startRealReord exit");
	}
	
	/**
	 * Called from RecThread when it finishes. It waits 20 ms, then polls every 80 ms for up to 51
	 * polls, about 4 seconds. It drops the reference even if the thread is still alive, which is
	 * what lets the next startRealReord create a new one.
	 */
	private void stopRealReord(){
		Log.d("stopRealReord into");
		if (m_oRealRecordThread != null) {
			Log.d("Stop real record thread.");
			m_bStopRealRecordThread = true;
			ToolKit.sleep(20);
			int i = 0;
			while(m_oRealRecordThread.isAlive()){
				Log.d("Thread(m_oRealRecordThread) is running !!");
				m_bStopRealRecordThread = true;
				ToolKit.sleep(80);
				if (i++ > 50){
					Log.e("Fail to wait RealRecordThread end.");
					break;
				}
			}
			m_oRealRecordThread = null;
			Log.d("Stop real record thread OK.");
		}
		Log.d("stopRealReord exit");
	}
	
	/**
	 * Sizes the array with a count-only query, then builds text from the top result. A single
	 * command is used as it is; otherwise action, data and option are joined if all three exist,
	 * then action and data if both exist, else "".
	 */
	private String getVsrResult(){
		String sResult ="";
		if (m_lEngineHandle == 0) {
			return "";
		}
		int result = CListenerProEngine.getMixtureNBestResult(m_lEngineHandle, null);
		if(result<= 0){
			return "";
		}
		else{
			CListenerProEngine.ResultInfo2[] oResultInfo2s = new ResultInfo2[result];
			CListenerProEngine.getMixtureNBestResult(m_lEngineHandle, oResultInfo2s);
			if(oResultInfo2s[0].mSingleCmdStr!=null)
				sResult = oResultInfo2s[0].mSingleCmdStr;
			else if((oResultInfo2s[0].mActionCmdStr !=null)&&(oResultInfo2s[0].mDataCmdStr != null)&& (oResultInfo2s[0].mOptionCmdStr != null))
				sResult = oResultInfo2s[0].mActionCmdStr + oResultInfo2s[0].mDataCmdStr + oResultInfo2s[0].mOptionCmdStr ;
			else if((oResultInfo2s[0].mActionCmdStr !=null)&&(oResultInfo2s[0].mDataCmdStr != null))
				sResult = oResultInfo2s[0].mActionCmdStr + oResultInfo2s[0].mDataCmdStr;
			else
				sResult = "";
		}
		return sResult;
		
	}

	/**
	 * Maps CMS.data read-only and reads it as big-endian ints, the order DataOutputStream.writeInt
	 * uses in SaveCMS. A file size that is not a multiple of 4 loses its last bytes. Any failure,
	 * including a missing file, returns -1.
	 */
	private int LoadCMS()
	{
		String sCMSFile = g_sDataPath+"/CMS.data";
		FileInputStream oFIS = null; 
		FileChannel oFC = null;
		ByteBuffer oBB = null;
		IntBuffer oIB = null;
		int iReturned;
		Log.d("LoadCMS into ");
		try {
			oFIS = new FileInputStream(sCMSFile);
			oFC = oFIS.getChannel();
			oBB = oFC.map(FileChannel.MapMode.READ_ONLY, 0L, oFC.size());
			oBB.order(ByteOrder.BIG_ENDIAN);
			oIB = oBB.asIntBuffer();
			int naTemp[] = new int[(int)(oFC.size()/4)];
			oIB.get(naTemp);
			iReturned = WaveToFea.SetCMSData(m_lWaveToFeaHandle, naTemp);
			oFC.close();
			oFIS.close();
		} catch (Exception e) {
			e.printStackTrace();
			iReturned = -1;
			Log.e("===== LoadCMS failed ===== ");
		}
		Log.d("LoadCMS exit ");
		return iReturned;
	}
	
	/**
	 * Overwrites CMS.data with the current values from WaveToFea; if GetCMSData returns null the
	 * file is left as it was. I/O errors are only printed.
	 */
	private void SaveCMS() {
		String sCMSFile = g_sDataPath + "/CMS.data";
		Log.d("SaveCMS into ");
		try {
			if( m_lWaveToFeaHandle == 0)
				return;
			int naTemp[] = WaveToFea.GetCMSData(m_lWaveToFeaHandle);
			if (naTemp != null) {
				DataOutputStream oDOS = new DataOutputStream(
						new FileOutputStream(sCMSFile));
				for (int iIndex = 0; iIndex < naTemp.length; iIndex++) {
					oDOS.writeInt(naTemp[iIndex]);
				}
				oDOS.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("SaveCMS exit ");
	}
	
	/**
	 * If enabled, a wave file, which contain recording audio, 
	 * will be generated while recording audio.
	 * 
	 * @param bEnable True to enable, false to disable
	 */
	public void EnableWavLog(boolean bEnable){
		Log.d("EnableWavLog into , bEnable = "+bEnable);
		// RealRecordThread reads this when a recording starts, so a change applies from the next
		// startRecognition.
		m_bDumpWav = bEnable;
		Log.d("EnableWavLog exit ");
	}
	
	public boolean IsWavLogEnable(){
		Log.d("IsWavLogEnable into, Is wave log enabled? "+ m_bDumpWav);
		return m_bDumpWav;
	}
	
	/**
	 * Strips one trailing slash as setPath does. The path is static and shared by all instances,
	 * is read when a recording starts, and an empty string makes charAt throw.
	 */
	public void SetWaveLogPath(String sPath){
		Log.d("SetWaveLogPath into, WaveLogPath = "+sPath);
		if (sPath.charAt(sPath.length() - 1) == '/')
			g_sWaveLogPath = sPath.substring(0, sPath.length()-1);
		else
			g_sWaveLogPath = sPath;
		Log.d("SetWaveLogPath exit");
	}
	
    /**
     * Reads "key<TAB>value" lines, skipping any line that does not split into exactly two fields.
     * Integer.decode also accepts forms such as "0x1". "EnableEPD\t1" turns on start-point search;
     * "FixNrMode\t5" stores 1, 0 stores 0 and a negative value stores -1. Any exception, including
     * a missing file or a bad number, ends reading and keeps the values set so far.
     */
    public void GetSettingFromFile(){

		try {
			String sFilePath = g_sDataPath +"/CListenerProSettingFile.txt";
			BufferedReader oBR = new BufferedReader(new FileReader(sFilePath), 8192);
			try {
			String oLine = null;
			String[] saItem =null;
			while((oLine = oBR.readLine())!=null){
				saItem = oLine.split("\t");
				if(saItem.length != 2)
					continue;
				if(saItem[0].equals("EnableEPD")){
					
					if(Integer.decode(saItem[1]) > 0){
						Log.d("Enable find start point");
						m_bVAD_EnableFindStartPoint = true;
					}
					else{
						Log.d("Disable find start point");
						m_bVAD_EnableFindStartPoint = false;
					}
					continue;
				}
				if(saItem[0].equals("FixNrMode")){
					
					int nFixNrMode = Integer.decode(saItem[1]);
					if(nFixNrMode > 0){
						m_nFixNrMode = 1;
						Log.d("WAVETOFEA_FIXNR_ENABLE_ALL_TIME");
					}
					else if(nFixNrMode == 0){
						m_nFixNrMode = 0;
						Log.d("WAVETOFEA_FIXNR_ENABLE_AUTO");
					}
					else{
						m_nFixNrMode = -1;
						Log.d("WAVETOFEA_FIXNR_ENABLE_AUTO");
					}
					continue;
				}
				
			}
			} finally {
				oBR.close();
			}
		} catch (Exception e) {
			Log.d("No setting file");
		}
		return;
	
    }
	
	/**
	 * Appends one block of features and voice types to sliding buffers that keep only the latest
	 * entries. Returns true once any window of 10 consecutive voice types holds at least 8 entries
	 * equal to 1. Each call must add no more entries than a buffer holds. The counters and the
	 * judge flag are instance fields that RealRecordThread resets per recording.
	 */
	boolean UpdateFeatureBufferAndCheckIsStart(int startFeatureBuffer[], int oneFeature[], int voiceTypeBuffer[], int oneVoiceType[])
	{       
		if ( startFeatureBuffer == null || oneFeature == null || voiceTypeBuffer == null || oneVoiceType == null)
		{
			return false;
		}           

		if ( oneFeature.length <= 0 || oneVoiceType.length <= 0)
		{
			return false;
		}           

		// Update Feature 
		if ((g_nFeatureNum + oneFeature.length) >= g_nMaxStartFEatureBufferLen)
		{
			// Overflow is dropped from the front. Example with a capacity of 20: holding 18 and
			// adding 4 removes 2, shifts the rest left by 2 and writes the new 4 at 16..19,
			// keeping the latest 20.
			int  nRemoveNum = g_nFeatureNum + oneFeature.length - g_nMaxStartFEatureBufferLen;
			int nOneFeatureCopyIndex = g_nFeatureNum - nRemoveNum;
			int iIndex;
			for(iIndex = 0; iIndex < g_nMaxStartFEatureBufferLen - nRemoveNum; iIndex++)
			{
				startFeatureBuffer[iIndex] = startFeatureBuffer[iIndex + nRemoveNum];
			}
			System.arraycopy(oneFeature, 0, startFeatureBuffer, nOneFeatureCopyIndex, oneFeature.length);
			g_nFeatureNum = g_nMaxStartFEatureBufferLen;
		}
		else
		{
			System.arraycopy(oneFeature, 0, startFeatureBuffer, g_nFeatureNum, oneFeature.length);
			g_nFeatureNum += oneFeature.length;
		}

		// Update voiceType
		if ((g_nVoiceTypeNum + oneVoiceType.length) >= _MAX_START_FEATURE_BUFFER_)
		{
			int nRemoveNum = g_nVoiceTypeNum + oneVoiceType.length - _MAX_START_FEATURE_BUFFER_;
			int nOneVoiceTypeCopyIndex = g_nVoiceTypeNum - nRemoveNum;
			int iIndex;
			for(iIndex = 0; iIndex < _MAX_START_FEATURE_BUFFER_ - nRemoveNum; iIndex++)
			{
				voiceTypeBuffer[iIndex] = voiceTypeBuffer[iIndex + nRemoveNum];
			}
			System.arraycopy(oneVoiceType, 0, voiceTypeBuffer, nOneVoiceTypeCopyIndex, oneVoiceType.length);
			g_nVoiceTypeNum = _MAX_START_FEATURE_BUFFER_;
		}
		else
		{
			System.arraycopy(oneVoiceType, 0, voiceTypeBuffer, g_nVoiceTypeNum, oneVoiceType.length);
			g_nVoiceTypeNum += oneVoiceType.length;
		}

		// Example for the first check: 12 entries give 3 windows, starting at 0, 1 and 2.
		if (g_nVoiceTypeNum >= _MAX_START_WINDOW_)
		{
			int nVoiceCount = 0;
			int nStartIndex = 0;
			int nEndIndex = 0;

			// Check bEnoughToJudge
			if (!g_bEnoughToJudge)
			{
				nStartIndex = 0;
				nEndIndex = g_nVoiceTypeNum - _MAX_START_WINDOW_ + 1;
				g_bEnoughToJudge = true; // we have enough feature to judge
			}
			else
			{
				// Later checks scan only windows whose last entry is new. With 20 held and 2 new,
				// the windows start at 9 and 10 and end on the new entries at 18 and 19. If too
				// few old entries remain, every window is scanned.
				nStartIndex = g_nVoiceTypeNum - oneVoiceType.length - _MAX_START_WINDOW_ + 1;
				if (nStartIndex < 0)
				{
					nStartIndex = 0;
					nEndIndex = g_nVoiceTypeNum - _MAX_START_WINDOW_ + 1;
				}
				else
				{
					nEndIndex = oneVoiceType.length;
				}

			}            

			for (int i = 0; i < nEndIndex; ++i)
			{
				nVoiceCount = 0;

				for (int j = i + nStartIndex; j < i + nStartIndex + _MAX_START_WINDOW_; ++j)
				{
					if (voiceTypeBuffer[j] == 1)
					{
						++nVoiceCount;
					}
				}// for (int j...

				if ( nVoiceCount >= _START_WINDOW_NUM_)
				{
					return true;
				}
			} // for (int i...
		} // if (g_nVoiceTypeNum...

		return false;
	}

	/**
	 * Records audio until stopped or timed out. It feeds each buffer to WaveToFea, optionally logs
	 * raw and processed audio to files, and queues feature blocks for RecThread. With start-point
	 * search on, nothing is queued until voice is found; the buffered history is queued first and
	 * every later block after it. On recorder failure it reports -202 to the listener and ends.
	 */
	private class RealRecordThread extends Thread {
		@Override
		public void run() {
			//Get a set of information about audio recorder instance to record audio.
			VRWaveRecord oWaveRecord = new VRWaveRecord();
			
			// Despite the name this is a sample count: 200 ms of audio, for example 3200 samples
			// at 16000 Hz. It holds the audio heard before the voice start so the processed log
			// can include it.
			int nRecordDataBufferByteLength = m_nSampleRate / 100 * 20;
			short[] nRecordDataBuffer =new short[nRecordDataBufferByteLength];
			
			Log.d("***** RealRecordThread into");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			
			Log.d("***** new AudioRecord object");

			//Initializes a hardware audio object used to record sound from the microphone.
			//sample rate is 8000 or 16000
			int nBufferSize   = (int)(80*m_nSampleRate/1000);
			int bufferCount   = k_nBufCount;
			if(oWaveRecord.init(m_nSampleRate, nBufferSize, bufferCount, m_nRecorderSampleRate)==false){
				// No features are queued on this path, so RecThread finds an empty queue and a
				// dead thread and exits on its own.
				m_bIsStartRecognition = false;
				Log.e("Init audio recorder failed");
			if(m_oOnRecognitionListener != null){
				m_oOnRecognitionListener.onRecognitionEnd( null, -202);
			}
				return ;
			}
			
			Log.d("***** start AudioRecord");
			boolean bStartRecordSuccess = oWaveRecord.start();
			if(bStartRecordSuccess == false){
				m_bIsStartRecognition = false;
				Log.e("Start audio recorder failed");
				oWaveRecord.release();
				if (m_oOnRecognitionListener != null) {
					m_oOnRecognitionListener.onRecognitionEnd(null,-202);
				}
				return;
			}
			Log.d("***** AudioRecord start OK");
			
			/* Record data or not */
			
			WaveFile oWaveFile = null;
			WaveFile oWaveFileAfterWTF = null;
			
			if(m_bDumpWav){
				try{
					/* Create the wave files */
					String sWavFileName = getWavFilename();
					if (g_sWaveLogPath.length() != 0)
						m_sWaveFileName = g_sWaveLogPath + sWavFileName;
					else
						m_sWaveFileName = g_sDataPath + sWavFileName;
					// replaceAll takes a regular expression, but in names from getWavFilename only
					// the suffix contains "cyb", so only the extension is rewritten.
					String sWavAfterWTF = sWavFileName.replaceAll(".cyb", "_AfterWTFea.cyb");
					if (g_sWaveLogPath.length() != 0)
						m_sWaveFileNameAfterWTF = g_sWaveLogPath + sWavAfterWTF;
					else
						m_sWaveFileNameAfterWTF = g_sDataPath + sWavAfterWTF;
					Log.i("sWaveFileName : "+m_sWaveFileName);
					Log.i("sWaveFileNameAfterWT : "+m_sWaveFileNameAfterWTF);
					oWaveFile = new WaveFile(null, m_sWaveFileName);
					oWaveFile.setFormat(16, 1, m_nSampleRate);
					oWaveFileAfterWTF = new WaveFile(null, m_sWaveFileNameAfterWTF);
					oWaveFileAfterWTF.setFormat(16, 1, m_nSampleRate);
				}catch(Exception e){
					Log.w("Fail to open : "+m_sWaveFileName);
					Log.w("Fail to open : "+m_sWaveFileNameAfterWTF);
					Log.w("Open wave file failed", e);
					oWaveFile = null;
					oWaveFileAfterWTF = null;
				}
			}else{ 
				m_sWaveFileName = null;
			}
			
			
			boolean bUserData = false;
			
			WaveToFea.StartWaveToFea(m_lWaveToFeaHandle, bUserData,  100, m_nFixNrMode,  false);
			
			/* Create a thread to update the volume */
			m_bUpdateVolume = true;
			m_naAvgPower[0] = 0;
			m_naAvgPower[1] = 0;
			m_naAvgPower[2] = 0;
			m_oUpdateVolumeThread = new UpdateVolumeThread();
			m_oUpdateVolumeThread.start();
			
			//Recording start time point will be found by start recording audio data.
			g_bEnoughToJudge = false; // Initial set judge start point status is false
			g_nFeatureNum = 0; // Initial Feature Buffer size is 0
			g_nVoiceTypeNum = 0; // Initial VoiceType Buffer size is 0
			int nFeaBufferLen = g_nMaxStartFEatureBufferLen;
			
			
			int nStartFeatureBuffer[] = new int[nFeaBufferLen]; // Record feature buffer
			int nVoiceTypeBuffer[] = new int[_MAX_START_FEATURE_BUFFER_];
			boolean bJudged = false;
			
			
			short[] pRecordDataBuffer2;
			int iAddSampleRet;
			int nTotalNumRead  =0; // Total read number
			int nStartFrameIdx = 0;
			int nSkipFrame = SKIP_FRAME;
			int nLeftIndex = 0;
			
			boolean bStartFileHasWritePartA = false;
			
			while(!m_bStopRealRecordThread){
				
				pRecordDataBuffer2 = oWaveRecord.getShortWave();
				
				// The listener gets -202 here, and RecThread later sends its own onRecognitionEnd
				// with the engine's stop code, so two end callbacks can arrive.
				if(pRecordDataBuffer2 == null){
					m_bIsStartRecognition = false;
					Log.e("Fail to get wave data");
					if(m_oOnRecognitionListener != null){
						m_oOnRecognitionListener.onRecognitionEnd( null, -202);
					}
					break;
				}
				
				// Counts every buffer read, including skipped ones, and drives the timeout check.
				nStartFrameIdx++;
				
				/* Save wave data */
				if(oWaveFile != null){
					try{
						oWaveFile.writeData(pRecordDataBuffer2);
					}catch(Exception e){
						Log.w("Feed wave data into file failed", e);
					}
				}
				
				/* Skip the first SKIP_FRAME frames */
				if(nSkipFrame-- > 0)
				{
					continue;
				}

				/* Feed wave data to feature extraction */
				iAddSampleRet = WaveToFea.AddSample(m_lWaveToFeaHandle, pRecordDataBuffer2, m_naAvgPower);
				if (iAddSampleRet < 0 && iAddSampleRet != -2) {
					Log.w("WaveToFea AddSample failed, error code=" + iAddSampleRet);
				} else {
					Log.d("WaveToFea AddSample return " + iAddSampleRet);
				}
							
				// Before the start point, accepted audio is kept in nRecordDataBuffer so the
				// processed log can begin with the audio heard just before speech.
				if (m_bVAD_EnableFindStartPoint) {
					if (bJudged  == false) {
						if (pRecordDataBuffer2 != null && (iAddSampleRet >= 0)) {
							//store the latest voice data in nRecordDataBuffer[]
							
							if (pRecordDataBuffer2.length + nTotalNumRead  > (nRecordDataBufferByteLength)) {
								
								// Example with 3200 slots and 1280-sample reads: after two reads
								// 2560 are held. The third overflows by 640, so the history shifts
								// left by 640 and the new read fills 1920..3199. Later reads shift
								// by their full length, so the latest 3200 samples are always
								// kept.
								if (nLeftIndex == 0) {
									// first overflow: drop only the exceeding samples
									nLeftIndex = pRecordDataBuffer2.length + nTotalNumRead  - (nRecordDataBufferByteLength);
									
									for (int i = 0; i <nRecordDataBufferByteLength - nLeftIndex; i++) {
										nRecordDataBuffer[i] = nRecordDataBuffer[i+nLeftIndex];
									}
									System.arraycopy(pRecordDataBuffer2, 0,
									         nRecordDataBuffer, (nRecordDataBufferByteLength) - pRecordDataBuffer2.length, pRecordDataBuffer2.length);
									
								} else {
									
									nLeftIndex = pRecordDataBuffer2.length;
									
									for (int i = 0; i < nRecordDataBufferByteLength - nLeftIndex; i++) {
										nRecordDataBuffer[i] = nRecordDataBuffer[i + nLeftIndex];
									}
									System.arraycopy(pRecordDataBuffer2, 0,
									         nRecordDataBuffer, (nRecordDataBufferByteLength) -pRecordDataBuffer2.length, pRecordDataBuffer2.length);
								}
								
							} else {
								// nTotalNumRead counts every buffer past the skip, whether or not
								// it was stored, so it serves as the write offset until the
								// history fills.
								System.arraycopy(pRecordDataBuffer2, 0 ,nRecordDataBuffer, nTotalNumRead , pRecordDataBuffer2.length);
							}
							
						} 
					} else if (oWaveFileAfterWTF != null) {
						try {
							if (bStartFileHasWritePartA == false) {
								// Only the first nTotalNumRead samples are valid while the history
								// has not filled, so only that part is written.
								if(nRecordDataBufferByteLength > nTotalNumRead)
								{
									short[] nRecordHeadBuf2 = new short[nTotalNumRead];
									System.arraycopy(nRecordDataBuffer, 0, nRecordHeadBuf2, 0, nTotalNumRead);
									oWaveFileAfterWTF.writeData(nRecordHeadBuf2);
								}
								else
								{
									oWaveFileAfterWTF.writeData(nRecordDataBuffer);
								}
								
								bStartFileHasWritePartA = true;
							}
							
							if (pRecordDataBuffer2 != null && (iAddSampleRet >= 0)) {
								oWaveFileAfterWTF.writeData(pRecordDataBuffer2);
							}
						} catch (Exception e) {
							Log.w("Feed wave data into file failed", e);
						}
					}
				} else {
					if (oWaveFileAfterWTF != null  && pRecordDataBuffer2 != null && (iAddSampleRet >= 0)) {
						try {
							oWaveFileAfterWTF.writeData(pRecordDataBuffer2);
						} catch (Exception e) {
							Log.w("Feed wave data into file failed", e);
						}
					}
				}

				// Must run after the history handling above, which uses the count from before this
				// buffer.
				nTotalNumRead  += pRecordDataBuffer2.length;
				
				boolean bIsStart = false;
				/* Get voice type and average power */
				int iVType[] = WaveToFea.GetVoiceType(m_lWaveToFeaHandle);
				// The getter's volume comes from slot 2, while the volume thread reports slot 0.
				m_nVolume = m_naAvgPower[2];
				
				int[] oneFeatureBuffer = WaveToFea.GetIntFeature(m_lWaveToFeaHandle);

				if (oneFeatureBuffer != null && oneFeatureBuffer.length > 0) {
					
					if (m_bVAD_EnableFindStartPoint)
					{
						bIsStart = bJudged;
					    // Once the start is found, the short-circuit skips
					    // UpdateFeatureBufferAndCheckIsStart so the history buffers are no longer
					    // touched.
					    if (bIsStart  || UpdateFeatureBufferAndCheckIsStart(nStartFeatureBuffer, oneFeatureBuffer, nVoiceTypeBuffer, iVType))
						{
							if (bIsStart == false) {
									
								Log.d("Find voice start point at: %d",  nStartFrameIdx);
								bJudged = true;
								
								// queue the buffered features from before the start point
								int[] nOneFeatureBufferCpy = new int[g_nFeatureNum];
								// The current block was already added to the history inside
								// UpdateFeatureBufferAndCheckIsStart, so queueing this copy covers
								// it without adding it twice.
								System.arraycopy(nStartFeatureBuffer, 0, nOneFeatureBufferCpy, 0, g_nFeatureNum);
								m_oFeatureItems.add(nOneFeatureBufferCpy);
								
							} else
							{
								m_oFeatureItems.add(oneFeatureBuffer);
							}
							
						}
					} else
					{
						m_oFeatureItems.add(oneFeatureBuffer);
					}
				}

				/* Boundary Check */
				if(nStartFrameIdx * k_nFrameTime > m_nMaxRecognitionTime){
					
					/* Timeout */
					Log.d("Timeout.");
					m_nRealRecordFinalStatus = REAL_RECORD_FINAL_STATUS_TIME_OUT;
					break;
				}
			}
			
			// Every exit from the loop, whether stop flag, read failure or timeout, reaches here,
			// so onRecordEnd is sent once per recording that got past recorder start.
			m_bUpdateVolume = false;
			if(m_oOnRecognitionListener != null){
				m_oOnRecognitionListener.onRecordEnd(null);
			}

			Log.d("RealRecordFinalStatus = "+m_nRealRecordFinalStatus);
			
			if (m_nRealRecordFinalStatus == REAL_RECORD_FINAL_STATUS_EPD_FIND){

				 // In this state up to 10 more buffers are logged and turned into features,
				 // stopping early if a stop is requested.
				 for (int i = 0; i < 10 && !m_bStopRealRecordThread; i++){
					 
					 pRecordDataBuffer2 = oWaveRecord.getShortWave();
					 
					 if (pRecordDataBuffer2 != null){
						 
						 if (oWaveFile != null) {
							try {
								 oWaveFile.writeData(pRecordDataBuffer2);
							} catch (Exception e) {
								Log.w("Feed wave data into file failed", e);
							}
						 }
						 
						if (oWaveFileAfterWTF != null) {
							try {
								oWaveFileAfterWTF.writeData(pRecordDataBuffer2);
							} catch (Exception e) {
								Log.w("Feed wave data into file failed", e);
							}
						}
						
						 /* Feed wave data to feature extraction */

						WaveToFea.AddSample(m_lWaveToFeaHandle, pRecordDataBuffer2, m_naAvgPower);
						int[] oneFeatureBuffer = WaveToFea.GetIntFeature(m_lWaveToFeaHandle);
						if (oneFeatureBuffer != null) {
							m_oFeatureItems.add(oneFeatureBuffer);
						}
						
						 
					}
				}
			}
			
			// The recorder is released and the wave files closed only after all queued features
			// have been produced; features still in the queue stay there.
			if(oWaveRecord!=null){
				Log.d("***** release AudioRecord object");
				oWaveRecord.stop();
				oWaveRecord.release();
			}		
			
			if(oWaveFile != null){
				try{
					oWaveFile.close();
				}catch(IOException e){
					Log.e("Release wave file failed", e);
				} 
			}
			
			if(oWaveFileAfterWTF !=null){
				try{
				oWaveFileAfterWTF.close();
				}catch(IOException e){
					Log.e("Release wave file failed", e);
				} 
			}
			
			Log.d("***** RealRecordThread exit");
		}	
	}
	
	/**
	 * Prepares and starts the engine, then takes feature blocks from the queue in order. An empty
	 * queue waits 20 ms and keeps waiting while the recording thread is alive. The engine's result
	 * for each block decides whether to continue. Finally it stops recording, stops the engine and
	 * passes the engine's stop code to onRecognitionEnd.
	 */
	private class RecThread extends Thread {
		@Override
		public void run() {
			Log.d("===== RecThread into ");
			// Set again here so command and result calls stay refused for the whole run.
			m_bIsStartRecognition = true;
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
			
			int iPrepareRet = CListenerProEngine.prepareForRecognition(m_lEngineHandle);
			// Both return codes are only logged; the loop runs even if preparation or start
			// failed.
			int iRet = CListenerProEngine.startRecognition(m_lEngineHandle, m_nFeaDim);
			Log.d("===== RecThread:: m_lEngineHandle="+m_lEngineHandle+", temp="+iPrepareRet+", iRes="+iRet);
			boolean bNotOnRecognitionStart = true;
			while(m_bStop == false){
				int[] oneFeatureBuffer = m_oFeatureItems.poll();//take out the next feature buffer
				if (oneFeatureBuffer == null) {
					Log.d("No wave data");
					ToolKit.sleep(20);
					if (m_oRealRecordThread.isAlive()) {
						continue;
					}
					Log.d("RealRecordFinalStatus = " + m_nRealRecordFinalStatus);
					break;
				}
				
				// onRecognitionStart is sent once, on the first non-empty feature block, not when
				// the thread starts.
				if(bNotOnRecognitionStart){
					//Notify to start recognition
					if(m_oOnRecognitionListener != null){
						m_oOnRecognitionListener.onRecognitionStart(null);
					}
					bNotOnRecognitionStart = false;
				}
				
				iRet = CListenerProEngine.recogAddFeature(m_lEngineHandle, oneFeatureBuffer);
				Log.d("CListenerProEngine.recogAddFeature() return : %d, Feature buffer length : %d, m_bStop ="+m_bStop, iRet , oneFeatureBuffer.length);
				// Only -3 and -203 keep feeding; any other return from the engine ends the loop.
				if(iRet == -3 || iRet == -203){
					continue;
				}
				break;
			}//while

			/* stop recognition */
			Log.d("===== RecThread stopRealReord ");
			ToolKit.SetStartTime();
			// Stopping the recorder here also ends the volume updates. Blocks still in the queue
			// are not fed; startRealReord clears them at the next start.
			stopRealReord();
			Log.d("===== RecThread stopRecognition ");
			int iResult = CListenerProEngine.stopRecognition(m_lEngineHandle);
			// Cleared before the callback so the listener can call getNBestResult from inside
			// onRecognitionEnd.
			m_bIsStartRecognition = false;
			
			if(m_oOnRecognitionListener != null){
				m_oOnRecognitionListener.onRecognitionEnd(null, iResult);
			}
			Log.d("===== RecThread exit ");
		}
	}
	
	/**
	 * Sends slot 0 of the shared power array to onVolumeChange every 50 ms for as long as
	 * m_bUpdateVolume stays true. It reads values the recording thread keeps updating.
	 */
	private class UpdateVolumeThread extends Thread {
		@Override
		public void run() {
			Log.d("UpdateVolumeThread into");
			while(m_bUpdateVolume){
				/* Update volume */
				
				if(m_oOnRecognitionListener != null){
					m_oOnRecognitionListener.onVolumeChange(null, m_naAvgPower[0]);
				}
				/* sleep */
				try {
					sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
			Log.d("UpdateVolumeThread exit");
		}	
	}
}
