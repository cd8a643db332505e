/*
 * Gives application code a single entry point to a speech command recognizer, and hands every real
 * operation to one CListenerProRecognizer held in m_oCListenerProRecognizer. The field is null
 * until create or createEx succeeds in storing a recognizer, and becomes null again after destroy.
 * Nearly every instance method is synchronized: it returns CListenerPro_ERR_Illegal_Handle when
 * the field is null, and otherwise forwards its arguments unchanged and returns the recognizer's
 * int status. The expected order is create, then build single commands, command sets or digits,
 * then start and stop recognition, read results, and finally destroy. The remaining types are the
 * status codes, language ids, value holders and enums that these calls pass through.
 */
package com.prilaren.clistenerproutility;

import android.content.Context;

import java.util.ArrayList;

/**
 * Calls on one instance are serialized by its monitor, except getRecordVolume, getSessionId and
 * the wave-log methods, which do not lock.
 */
public class CListenerPro {

	/**
	 * Success is 0. Need_More_Sample is a non-zero status without the ERR prefix, so a caller that
	 * tests only for 0 will count it as a failure.
	 */
	public static final int CListenerPro_Success = 0;
	public static final int CListenerPro_Need_More_Sample = -3;

	/**
	 * The codes from -100 to -203 form two groups of their own, apart from the -26 to -59 range
	 * that follows.
	 */
	public static final int CListenerPro_ERR_Expired = -100;
	public static final int CListenerPro_ERR_Not_Support = -101;
	public static final int CListenerPro_ERR_Is_Recognizing = -200;
	public static final int CListenerPro_ERR_Time_Out = -201;
	public static final int CListenerPro_ERR_Rrecord_Device_Fail = -202;
	public static final int CListenerPro_ERR_Fea_Buf_Empty = -203;
	
	/**
	 * The -26 to -59 range skips -33 and -44.
	 */
	public static final int CListenerPro_ERR_Unknown_Error = -99;
	public static final int CListenerPro_ERR_Load_Dll_Failed = -26;
	public static final int CListenerPro_ERR_Load_Func_Failed = -27;
	public static final int CListenerPro_ERR_Leave_No_Memory = -28;
	public static final int CListenerPro_ERR_Open_File_Failed = -29;
	public static final int CListenerPro_ERR_Parse_EIN_Failed = -30;
	public static final int CListenerPro_ERR_Load_Model_Failed = -31;
	public static final int CListenerPro_ERR_Initialize_Engine_Failed = -32;
	public static final int CListenerPro_ERR_Open_Recognizer = -34;
	public static final int CListenerPro_ERR_Add_Cmd_To_List_Failed = -35;
	public static final int CListenerPro_ERR_Build_New_Word = -36;
	public static final int CListenerPro_ERR_Get_WordPool_Handle_Failed = -37;
	public static final int CListenerPro_ERR_No_Engine = -38;
	public static final int CListenerPro_ERR_Create_WaveToFea_Failed = -39;
	public static final int CListenerPro_ERR_No_Uttr_Start = -40;
	public static final int CListenerPro_ERR_Find_EPD = -41;
	public static final int CListenerPro_ERR_No_Prepare_For_Recognition = -42;
	public static final int CListenerPro_ERR_No_Uttr_Stop = -43;
	public static final int CListenerPro_ERR_Get_CmdIR_Failed = -45;
	public static final int CListenerPro_ERR_Get_CybJson_Handle_Failed = -46;
	public static final int CListenerPro_ERR_Is_Not_Json_Object = -47;
	public static final int CListenerPro_ERR_Json_Array_Parse_Failed = -48;
	public static final int CListenerPro_ERR_Add_Candidate_ResultInfo_To_List_Failed = -49;
	public static final int CListenerPro_ERR_Input_Cmd_Over_Maximal_Len = -50;
	public static final int CListenerPro_ERR_Duplicate_Cmd_Input = -51;
	public static final int CListenerPro_ERR_Too_Much_Duplicate_Data_Cmd = -52;
	public static final int CListenerPro_ERR_Cmd_File_Parse_Fail = -53;
	public static final int CListenerPro_ERR_Over_Maximal_Sample_Num = -54;
	public static final int CListenerPro_ERR_Set_Num_Resv_Word_Failed = -55;
	public static final int CListenerPro_ERR_Internal_Command_convert_Failed = -56;
	public static final int CListenerPro_ERR_Over_Maximal_Pron_Num = -57;
	public static final int CListenerPro_ERR_Over_Maximal_Resv_Word_Num = -58;
	public static final int CListenerPro_ERR_Over_Maximal_Resv_Tag_Num = -59;

	/**
	 * This is the only code the wrapper itself produces: whenever no recognizer is held, and from
	 * create or createEx when one is already held.
	 */
	public static final int CListenerPro_ERR_Illegal_Handle = -7;
	public static final int CListenerPro_ERR_Illegal_Parameter = -8;

	public static final int CListenerPro_ERR_CmdSet_Already_Exist = -9;

	public static final int CListenerPro_ERR_CmdSet_Not_Exist = -10;

	public static final int CListenerPro_ERR_Cmd_Or_ID_Already_Exist = -11;

	public static final int CListenerPro_ERR_Cmd_Not_Exist = -12;
	public static final int CListenerPro_ERR_Cmd_Id_Not_Exist = -13;
	// Error code of ASR engine
	public static final int CListenerPro_ERR_CASR_Engine_Error = -1000;
	/**
	 * Engine error bases are spaced 1000 apart, from -1000 through -6000.
	 */
	public static final int CListenerPro_ERR_CGASR_Engine_Error = -2000;
	public static final int CListenerPro_ERR_CCmdIR_Engine_Error = -3000;
	public static final int CListenerPro_ERR_CFSMMaker_Engine_Error = -4000;
	public static final int CListenerPro_ERR_WaveToFea_Engine_Error = -5000;
	public static final int CListenerPro_ERR_FixNR_Engine_Error = -6000;

	/**
	 * Negative set ids name the built-in single and digit command sets, apart from the caller's
	 * own createCommandSet ids.
	 */
	public static final int CListenerPro_COMMAND_SET_SINGLE = -1;
	public static final int CListenerPro_COMMAND_SET_DIGIT = -2;
	/**
	 * Equals Integer.MIN_VALUE, the same value ResultInfo.nCommandSetId starts with.
	 */
	public static final int VSR_RESERVED_COMMAND_SET_ID = -2147483648;
	/**
	 * Equals Integer.MAX_VALUE, the same starting value as CommandInfo.nCommandId and the
	 * ResultInfo id fields.
	 */
	public static final int VSR_RESERVED_COMMAND_ID = 2147483647;
	/**
	 * The language list.
	 */
	public static final int VSR_LANG_UNDEFINED = 0;
	public static final int VSR_LANG_MANDARIN_TWN = 1;
	public static final int VSR_LANG_MANDARIN_CHN = 2;
	public static final int VSR_LANG_CANTONESE_HK = 3;
	public static final int VSR_LANG_ENGLISH_USA = 4;
	public static final int VSR_LANG_ENGLISH_UK = 5;
	public static final int VSR_LANG_GERMAN_GER = 6;
	public static final int VSR_LANG_SPANISH_SAM = 7;
	public static final int VSR_LANG_FRENCH_FRA = 8;
	public static final int VSR_LANG_ITALIAN_ITA = 9;
	public static final int VSR_LANG_KOREAN_KOR = 10;
	public static final int VSR_LANG_RUSSIAN_RUS = 11;
	public static final int VSR_LANG_PORTUGUESE_BRA = 12;
	public static final int VSR_LANG_ENGLISH_CHN = 13;
	public static final int VSR_LANG_THAI_THA = 14;
	public static final int VSR_LANG_ARABIC_ARB = 15;
	public static final int VSR_LANG_DUTCH_NL = 16;
	public static final int VSR_LANG_JAPANESE_JP = 17;
	public static final int VSR_LANG_HINDI_IND = 18;
	public static final int VSR_LANG_POLISH_PL = 19;
	public static final int VSR_LANG_CZECH_CZ = 20;
	public static final int VSR_LANG_TURKISH_TUR = 21;
	public static final int VSR_LANG_DANISH_DEN = 22;
	public static final int VSR_LANG_SWEDISH_SWE = 23;
	public static final int VSR_LANG_NORWEGIAN_NOR = 24;
	public static final int VSR_LANG_FINNISH_FIN = 25;
	public static final int VSR_LANG_GREEK_GRE = 26;
	public static final int VSR_LANG_PORTUGUESE_POR = 27;
	public static final int VSR_LANG_SLOVAK_SLO = 28;
	public static final int VSR_LANG_HUNGARIAN_HUN = 29;
	public static final int VSR_LANG_UKRAINIAN_UKR = 30;
	public static final int VSR_LANG_ENGLISH_AU = 31;
	public static final int VSR_LANG_ENGLISH_WW = 32;
	public static final int VSR_LANG_SPANISH_SPA = 33;
	public static final int VSR_LANG_MANDARIN_NAN = 34;
	public static final int VSR_LANG_ENGLISH_IND = 36;
	public static final int VSR_LANG_ENGLISH_SEA = 37;
	public static final int VSR_LANG_BAHASA_IDN = 38;
	/**
	 * Declared after 38 but valued 35, so the language ids must be read by value, not by order of
	 * declaration.
	 */
	public static final int VSR_LANG_VIETNAMESE_VIE = 35;

	// OnRecognitionListener
	public interface OnRecognitionListener {
		/**
		 * Each callback receives the wrapper that raised it, so one listener object can serve
		 * several CListenerPro instances.
		 */
		public void onRecognitionStart(CListenerPro cListenerPro);

		public void onRecordEnd(CListenerPro cListenerPro);

		public void onRecognitionEnd(CListenerPro cListenerPro, int i);
		
		// Reports the current mic recording volume
		public void onVolumeChange(CListenerPro cListenerPro, int i);
	}

	;

	/**
	 * Holds one command for the add and create calls; only Strings and primitives are held.
	 */
	public static class CommandInfo implements Cloneable {
		public String sCommand = null;
		public String sPartialCommand = null;
		public int nCommandId = Integer.MAX_VALUE;
		public boolean bIsName = false;

		@Override
		public CommandInfo clone() {
			CommandInfo oCommndInfo = null;
			try {
				// Because the class implements Cloneable, Object.clone does not throw
				// CloneNotSupportedException here.
				oCommndInfo = (CommandInfo) super.clone();
			} catch (Exception e) {

			}
			// The result is null only if super.clone threw, since the catch block leaves
			// oCommndInfo unset.
			return oCommndInfo;
		}
	}

	;

	/**
	 * Filled by getNBestResult. Its starting values are Integer.MIN_VALUE for the set id,
	 * Integer.MAX_VALUE for every other int, and null for every String.
	 */
	public static class ResultInfo {
		public int nCommandSetId = Integer.MIN_VALUE;

		public String sDigit = null;

		public String sSingleCommand = null;

		public int nSingleCommandId = Integer.MAX_VALUE;

		public String sActionCommand = null;

		public int nActionCommandId = Integer.MAX_VALUE;

		public String sDataCommand = null;

		public int nDataCommandId = Integer.MAX_VALUE;

		public String sDataRecognitionResult = null;

		public String sOptionCommand = null;

		public int nOptionCommandId = Integer.MAX_VALUE;

		/**
		 * The three scores start at Integer.MAX_VALUE like the ids, so an unchanged score reads as
		 * that value.
		 */
		public int nPathScore = Integer.MAX_VALUE;

		public int nConfidenceWGScore = Integer.MAX_VALUE;

		public int nConfidenceWSScore = Integer.MAX_VALUE;
	}

	;

	public enum ECommandType {
		ACTION, DATA, OPTION
	}

	/**
	 * The enums here pass to the recognizer unchanged; the wrapper never branches on them.
	 */
	public enum ECommandRecognitionOrder {
		AUTO_SET_BY_LANGUAGE, ACTION_DATA_OPTION, DATA_OPTION_ACTION
	}

	public enum EDigitRecognitionOrder {
		AUTO_SET_BY_LANGUAGE, ACTION_DIGITS, DIGITS_ACTION
	}

	public enum EActionCommandMode {
		ACTION_CMD_MODE_NECESSARY, ACTION_CMD_MODE_SKIP, ACTION_CMD_MODE_OPTION
	}

	/**
	 * Static and independent of the held recognizer, so it can be called with or without an
	 * instance, and it does not lock.
	 */
	public static void setPath(Context appContext, String soBasePath,
			String codeFolderPath) {
		CListenerProRecognizer.setPath(appContext, soBasePath, codeFolderPath);
	}

	/**
	 * Being static synchronized, this locks the CListenerPro class object, not an instance, so it
	 * can run alongside instance methods on any CListenerPro.
	 */
	public static synchronized int calculateCommandSetCommandNum(
			int nLanguage, ArrayList<CommandInfo> arrActionCommands,
			ArrayList<CommandInfo> arrDataCommands,
			ArrayList<CommandInfo> arrOptionCommands, boolean bRecordSTS) {
		return CListenerProRecognizer.calculateCommandSetCommandNum(
				nLanguage, arrActionCommands, arrDataCommands,
				arrOptionCommands, bRecordSTS);
	}

	/**
	 * Refuses a second create on the same instance rather than replacing the held recognizer.
	 */
	public synchronized int create(int nLanguage, int nEnableOptions) {
		if (m_oCListenerProRecognizer != null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		// The recognizer is stored before its create result is known. Even when create returns an
		// error, the instance then counts as created, and a retry gets -7 until destroy clears the
		// field.
		m_oCListenerProRecognizer = new CListenerProRecognizer();

		return m_oCListenerProRecognizer.create(nLanguage, nEnableOptions);
	}
	
	/**
	 * Same guard and store order as create, with extraOptions forwarded as a third argument.
	 */
	public synchronized int createEx(int nLanguage, int nEnableOptions, int extraOptions) {
		if (m_oCListenerProRecognizer != null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		m_oCListenerProRecognizer = new CListenerProRecognizer();

		return m_oCListenerProRecognizer.createEx(nLanguage, nEnableOptions, extraOptions);
	}

	/**
	 * Calling destroy with nothing held returns Success, so repeated destroy calls are harmless.
	 */
	public synchronized int destroy() {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_Success;
		}

		int nResult = m_oCListenerProRecognizer.destroy();

		// The field is cleared whatever destroy returned, so the recognizer is let go even on an
		// error status, and create can be called again.
		m_oCListenerProRecognizer = null;

		return nResult;
	}

	/**
	 * Single commands are added without a set id.
	 */
	public synchronized int addSingleCommand(String sCommand, int nCommandId) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.addSingleCommand(sCommand, nCommandId);
	}

	/**
	 * The whole list goes to the recognizer in one call, under one hold of this instance's lock.
	 */
	public synchronized int addSingleCommands(
			ArrayList<CommandInfo> arrCommands) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.addSingleCommands(arrCommands);
	}

	/**
	 * There are two removal overloads, by command text or by command id; both return -7 when
	 * nothing is held.
	 */
	public synchronized int deleteSingleCommand(String sCommand) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.deleteSingleCommand(sCommand);
	}

	public synchronized int deleteSingleCommand(int nCommandId) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.deleteSingleCommand(nCommandId);
	}

	public synchronized int deleteAllSingleCommand() {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.deleteAllSingleCommand();
	}

	/**
	 * Each of the three boolean arrays is passed next to the list that precedes it, and all seven
	 * arguments plus the set id go through as given.
	 */
	public synchronized int createCommandSet(int nCommandSetId,
			ArrayList<CommandInfo> arrActionCommands,
			boolean[] arrbIsNicknameFlags,
			ArrayList<CommandInfo> arrDataCommands, boolean[] arrbIsName,
			ArrayList<CommandInfo> arrOptionCommands,
			boolean[] arrbIsName2, ECommandRecognitionOrder RecognitionOrder,
			boolean bRecordSystemSoundWhilePlayTone) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.createCommandSet(nCommandSetId,
				arrActionCommands, arrbIsNicknameFlags, arrDataCommands,
				arrbIsName, arrOptionCommands, arrbIsName2,
				RecognitionOrder, bRecordSystemSoundWhilePlayTone);
	}

	/**
	 * CommandType chooses which of the set's three lists (action, data or option) the command goes
	 * into.
	 */
	public synchronized int addCommand(int nCommandSetId,
			CommandInfo oCommandInfo, ECommandType CommandType) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.addCommand(nCommandSetId,
				oCommandInfo, CommandType);
	}

	/**
	 * Batch form of addCommand. bCanControlDigitCmds is forwarded without any check.
	 */
	public synchronized int addCommands(int nCommandSetId,
			ArrayList<CommandInfo> arrCommandInfos,
			boolean[] arrbIsName, ECommandType CommandType,
			boolean bCanControlDigitCmds) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.addCommands(nCommandSetId,
				arrCommandInfos, arrbIsName, CommandType, bCanControlDigitCmds);
	}

	/**
	 * This removes one command identified by a CommandInfo; the overloads below remove by text, by
	 * id, or every command of a type.
	 */
	public synchronized int deleteCommand(int nCommandSetId,
			CommandInfo oCommandInfo, ECommandType CommandType) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.deleteCommand(nCommandSetId,
				oCommandInfo, CommandType);
	}

	public synchronized int deleteCommand(int nCommandSetId,
			String sCommand, ECommandType CommandType) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.deleteCommand(nCommandSetId, sCommand,
				CommandType);
	}

	public synchronized int deleteCommand(int nCommandSetId,
			int nCommandId, ECommandType CommandType) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.deleteCommand(nCommandSetId,
				nCommandId, CommandType);
	}

	/**
	 * With no command named, this targets every command of CommandType in the set.
	 */
	public synchronized int deleteCommand(int nCommandSetId,
			ECommandType CommandType) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.deleteCommand(nCommandSetId,
				CommandType);
	}

	/**
	 * Removes one set by id, whereas destroyAllCommandSet below removes every set.
	 */
	public synchronized int destroyCommandSet(int nCommandSetId) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.destroyCommandSet(nCommandSetId);
	}

	public synchronized int destroyAllCommandSet() {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.destroyAllCommandSet();
	}

	/**
	 * The digit strings and ids are separate arrays, passed in the same call together with the
	 * recognition order.
	 */
	public synchronized int enableDigit(String[] arrDigitStrings,
			int[] arrDigitIds, EDigitRecognitionOrder DigitRecognitionOrder) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.enableDigit(arrDigitStrings,
				arrDigitIds, DigitRecognitionOrder);
	}

	public synchronized int deleteAllCommands() {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.deleteAllCommands();
	}

	/**
	 * Both save and load take only a file path, and both return -7 when nothing is held.
	 */
	public synchronized int saveAllCommands(String sFilePath) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.saveAllCommands(sFilePath);
	}

	public synchronized int loadAllCommands(String sFilePath) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.loadAllCommands(sFilePath);
	}

	/**
	 * The listener is handed to the recognizer; unregisterRecognitionListener detaches it later.
	 */
	public synchronized int startRecognition(long nSessionId,
			int nRecognitionTimeoutMs, OnRecognitionListener OnRecognitionListener) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.startRecognition(nSessionId,
				nRecognitionTimeoutMs, OnRecognitionListener);
	}
	
	/**
	 * Same as the overload above, with aecType forwarded as an extra argument.
	 */
	public synchronized int startRecognition(long nSessionId,
			int nRecognitionTimeoutMs, OnRecognitionListener OnRecognitionListener, int aecType) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.startRecognition(nSessionId,
				nRecognitionTimeoutMs, OnRecognitionListener, aecType);
	}

	// Returns the current mic input recording volume
	public int getRecordVolume() {
		// A local copy, not a second read of the field, keeps this unlocked method from calling
		// through a field that destroy set to null after the check.
		CListenerProRecognizer oRecognizer = m_oCListenerProRecognizer;
		if (oRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return oRecognizer.getRecordVolume();
	}
	
	/**
	 * Unlocked and using the same local-copy read. With nothing held it returns -7 widened to
	 * long, which cannot be told apart from a real session id of -7.
	 */
	public long getSessionId() {
		CListenerProRecognizer oRecognizer = m_oCListenerProRecognizer;
		if (oRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return oRecognizer.getSessionId();
	}
	/**
	 * Stopping goes through the same instance lock as startRecognition and destroy.
	 */
	public synchronized int stopRecognition() {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.stopRecognition();
	}

	/**
	 * The return value is a status code, so results can only come back through the array the
	 * caller passes.
	 */
	public synchronized int getNBestResult(
			ResultInfo[] arrResultInfo) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.getNBestResult(arrResultInfo);
	}

	/**
	 * bEnable switches one command set on or off by its id, without removing it.
	 */
	public synchronized int enableCommandSet(int nCommandSetId,
			boolean bEnable) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.enableCommandSet(nCommandSetId,
				bEnable);
	}

	public synchronized int setPathScoreDistanceThreshold(int nPathScoreDistanceThreshold) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer
				.setPathScoreDistanceThreshold(nPathScoreDistanceThreshold);
	}

	/**
	 * The int[] parameter is the only channel through which a value other than the status code can
	 * come back.
	 */
	public synchronized int getPathScoreDistanceThreshold(int[] nPathScoreDistanceThreshold) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer
				.getPathScoreDistanceThreshold(nPathScoreDistanceThreshold);
	}

	/**
	 * nActionCmdHandle is forwarded as given, with no check in this wrapper.
	 */
	public synchronized int setActionCmdMode(int nActionCmdHandle,
			EActionCommandMode eActionCommandMode) {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		return m_oCListenerProRecognizer.setActionCmdMode(nActionCmdHandle,
				eActionCommandMode);
	}

	/**
	 * Returns -7 when nothing is held; otherwise it returns whatever the recognizer reports.
	 */
	public synchronized int unregisterRecognitionListener() {
		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_ERR_Illegal_Handle;
		}

		if (m_oCListenerProRecognizer == null) {
			return CListenerPro_Success;
		}

		return m_oCListenerProRecognizer.unregisterRecognitionListener();
	}
	
	/**
	 * The three wave-log methods do not lock and return no status: with nothing held, the setters
	 * do nothing.
	 */
	public void SetWaveLogPath(String Path) {
		if(m_oCListenerProRecognizer == null)
		{
			return;
		}
		
		m_oCListenerProRecognizer.SetWaveLogPath(Path);
	}
		

	public void EnableWavLog(boolean bEnableWavLog)
	{
		if(m_oCListenerProRecognizer == null)
		{
			return;
		}
		
		m_oCListenerProRecognizer.EnableWavLog(bEnableWavLog);
	}
	/**
	 * Returns false when nothing is held, so it cannot tell an absent recognizer apart from one
	 * with logging off.
	 */
	public boolean IsWavLogEnable() {
		if(m_oCListenerProRecognizer == null)
		{
			return false;
		}
		
		return m_oCListenerProRecognizer.IsWavLogEnable();
	}
	
	// Implementation details
	CListenerProRecognizer m_oCListenerProRecognizer = null;
}
