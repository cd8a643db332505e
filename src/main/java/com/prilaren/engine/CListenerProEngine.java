package com.prilaren.engine;

/**
 Purpose:
 -# Easy-to-implement a small vocabulary voice trigger in a short time.
 
 Summary:
 Provides:
 - @subpage a11
 
 Remarks:
 <BR>-----------------------------------------------------------------------------
 @page a11 Program Procedure
 - Call CListenerProEngine.create to load a data (kmP or krP), get handle.
 - Call CListenerProEngine.prepareForRecognition to prepare recognizer.
 - Add commands (by CListenerProEngine.createCommandSet or CListenerProEngine.addSingleCommand).
 - Call CListenerProEngine.startRecognition.\n
 - For each sample incoming:
 -# Call CListenerProEngine.recogAddFeature to add a sample.
 -# Call any CListenerProEngine.get*Result functions to get result when this function returns success.
 - Call CListenerProEngine.stopRecognition.
 - Process result and do something.
 - (Iterate as above procedure for each recognition)
 - Call CListenerProEngine.destroy to unload the data and release resources.
 */
public class CListenerProEngine 
{
    static { System.loadLibrary("CListenerPro"); }

    // CommandInfo2
    public static class CommandInfo2
    { 
    	/**
    	 * Plain holder for one command entry, passed to createCommandSet, addCommands, addCommand,
    	 * addSingleCommands and deleteCommand. The only constructor assigns all three fields, so
    	 * these initial values are always replaced before a caller can see the object.
    	 */
    	public String mCommandStr		= null;
    	/**
    	 * Kept exactly as given, null included. This class does not check whether a partial string
    	 * matches mCommandStr.
    	 */
    	public String mDataCmdPartialStr= null;
    	/**
    	 * The -1 initial value never survives construction, because the constructor always
    	 * overwrites it. An entry reads -1 only when the caller passes -1, so -1 should not double
    	 * as a real command ID.
    	 */
    	public int    mCommandID 		= -1;  

    	/**
    	 * No validation happens here: null strings, empty strings, negative IDs and duplicate IDs
    	 * are all stored as given. Any checking is left to the engine call that receives the
    	 * entry.
    	 */
    	public CommandInfo2(String CommandStr, String DataCmdPartialStr, int CommandID)
    	{
    		// Fields are public and mutable. An entry changed after it has been handed to an add
    		// call no longer matches what the caller passed at that time.
    		mCommandStr         = CommandStr;
    		mDataCmdPartialStr  = DataCmdPartialStr;
    		mCommandID          = CommandID;
    	}
    };

    // ResultInfo2
    public static class ResultInfo2
	{ 
        /**
         * Result slots start from these defaults so an unfilled slot can be told apart from a
         * filled one. -100 and -1 are both negative, so test for them before using mCmdSetID as an
         * array index. Treating every value below 0 as "unknown" would also drop digit results,
         * which use -1.
         */
        public int    mCmdSetID          = -100;		// command set id, begin at 0, -1 to indicate digit part, -100 to indicate don't know.
        
        // Digit part
        public String mDigitStr			= null;		// Digit string, ex "one;two;three;one;two;three"

        // Single Cmd part (Make call in Kmp, Make call + personName in Krp)
        public String mSingleCmdStr		= null;		// Single command string, ex "It"
        /**
         * -1 means "no single command" in a result. Single-command IDs are chosen by the caller in
         * addSingleCommand, so a command registered with ID -1 could not be told apart from an
         * empty result.
         */
        public int    mSingleCmdID		= -1;		// Single command id

        // DyTag part (prefix in Kmp, personName in Krp)
        public String mActionCmdStr		= null;		// Dynamic part string, ex "what's", "hi", ...
        /**
         * Same -1 sentinel as mSingleCmdID. Check it before looking up the action part, because
         * mActionCmdStr stays null whenever this stays -1.
         */
        public int    mActionCmdID		= -1;

        // Big Data Cmd part (common part in Kmp, Make call in Krp)
        public String mDataCmdStr		= null;		// Big Data Cmd partial string

        // Data Cmd part (common part in Kmp, Make call in Krp)
        public String mDataRecogResultStr= null;	// Big Data Cmd result string	
        /**
         * -1 marks "no data command". It pairs with mDataRecogResultStr, which keeps its null
         * default in the same case.
         */
        public int    mDataCmdID		= -1;
       
        // Option Word Part (common part in Kmp, Make call in Krp)
        public String mOptionCmdStr		= null;		// Option Word string		
        /**
         * -1 marks "no option word". The option part is separate from the command part, so a
         * result can carry a command ID with this field still at -1.
         */
        public int    mOptionCmdID 		= -1;       
        
        //ComfidenceScore part, Default value must be less than threshold
        public int    mPathScore 		= -999999;
        /**
         * All three scores start at -999999, which sits below any threshold a caller would set. A
         * check such as score >= threshold therefore rejects a slot that was never filled, for
         * example -999999 >= -500 is false. Even the difference of two defaults (0) or their sum
         * (-1999998) stays well inside int range, so comparing or adding them cannot overflow.
         */
        public int    mConfidenceWGScore= -999999;
        /**
         * Keep this default in line with the two above. If one score defaulted higher, a partly
         * filled slot could pass a check that combines all three.
         */
        public int    mConfidenceWSScore= -999999; 
    };
	
	
	


    /****************************************************************************************************
     Function:
     Use CListenerProEngine.create to load data and prepare running, get engine handle.
     
     \param  DataFilePath \b IN
     - Path of the directory which contains data files.
     ( must be modified by setup collateral )
     
     \param  LogFilePath  \b IN
     - Path of the directory which can write log.
     ( must be modified by setup collateral )
     
     \param  SamplingRate \b IN
     - The sampling rate of audio input files, i.e. 8000 or 16000.
     
     \param  MaxCommandNum \b IN
     - Indicate max command number, the fastest recognition speed & the smallest log table memory if it closed to 8.
     
     \param  Handle  \b OUT
     - The engine handle.
     
     \return int
     - Error code.
     
     *****************************************************************************************************/
    public static native int create(String DataFilePath, String LogFilePath, int SamplingRate, int MaxCommandNum, long[] Handle);
    
    
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.createEx to load data and prepare running, get engine handle.
     
     \param  DataFilePath \b IN
     - Path of the directory which contains data files.
     ( must be modified by setup collateral )
     
     \param  LogFilePath  \b IN
     - Path of the directory which can write log.
     ( must be modified by setup collateral )
     
     \param  SamplingRate \b IN
     - The sampling rate of audio input files, i.e. 8000 or 16000.
     
     \param  MaxCommandNum \b IN
     - Indicate max command number, the fastest recognition speed & the smallest log table memory if it closed to 8.
     
     \param  CommandSetNum \b IN
     - Max set of command sets.
     
     \param  Handle  \b OUT
     - The engine handle.
     
     \return int
     - Error code.
     
     *****************************************************************************************************/
    public static native int createEx(String DataFilePath, String LogFilePath, int SamplingRate, int MaxCommandNum, int CommandSetNum, long[] Handle);
    
    
 
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.destroy to clear data and release engine handle with non-zero engine handle.
     
     \param  Handle \b IN
     - The engine handle.
     
     \return int
     - Error code.
     
     *****************************************************************************************************/
    public static native int destroy(long Handle);
    

    
    
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.prepareForRecognition to prepare for recognition.
     
     \param  Handle \b IN
     - The engine handle.
     
     \return int
     - Error code.
     
     *****************************************************************************************************/
    public static native int prepareForRecognition(long Handle);
    
    
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.startRecognition to start recognition.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  SensitiveLevel \b IN
     - Indicate the recognition sensitive level with value 0~2:
     -  0 : Low sensitive, less false accept, less recognition rate. 
     -  1 : Middle sensitive, moderate false accept, moderate recognition rate. 
     -  2 : High sensitive, more false accept, more recognition rate. 
     
     \return int
     - Error code.
     
     *****************************************************************************************************/
    public static native int startRecognition(long Handle, int SensitiveLevel);
    
    
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.recogAddFeature to add features for recognition.
     If CListenerProEngine.recogAddFeature return SUCCESS means that recognition OK, then call below get*Result functions to get results.
     If CListenerProEngine.recogAddFeature return NEED_MORE_FEATURE, means some features have been consumed. Need more features.
     If CListenerProEngine.recogAddFeature return OTHER_ERRORCODE, means error occur. You can print error code in implementation stage.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  Feature \b IN
     - The input feature buffer.
     ( each sample should have 24 elements )
     
     \return int
     - Error code.
     
     *****************************************************************************************************/
    public static native int recogAddFeature(long Handle, int[] Feature);
    
    
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.recogAddSample to add samples for recognition.
     If CListenerProEngine.recogAddSample return SUCCESS means that recognition OK, then call below get*Result functions to get results.
     If CListenerProEngine.recogAddSample return NEED_MORE_FEATURE, means some features have been consumed. Need more features.
     If CListenerProEngine.recogAddSample return OTHER_ERRORCODE, means some error occur. You can print error code in implementation stage.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  Sample \b IN
     - The input signed short unit data buffer.
     ( each sample should have 8000Hz or 16000Hz samples from microphone )
     
     \return int
     - Error code.
     
     *****************************************************************************************************/   
    public static native int recogAddSample(long Handle, short[] Sample);
    
    
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.stopRecognition to stop recognition.
     
     \param  Handle \b IN
     - The engine handle.
     
     \return int
     - Error code.
     
     *****************************************************************************************************/
    public static native int stopRecognition(long Handle);
	
	
	/****************************************************************************************************
     Function:
     Use CListenerProEngine.getNBestResult to get most likely n best result ranked by score.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  ResultList \b IN
     - The output result information.
     
     \return int
     - Number of result list, returns -1 if it's timeout.
     
     *****************************************************************************************************/
	public static native int getNBestResult(long Handle, ResultInfo2[] ResultList);


    /****************************************************************************************************
     Function:
     Use CListenerProEngine.getCandidateResult to get candidate n best result ranked by score.

     \param  Handle \b IN
     - The engine handle.

     \param  ResultList \b IN
     - The output result information.

     \param N \b IN
     - The value of N best.

     \return int
     - Number of result list, returns -1 if it's timeout.

     *****************************************************************************************************/
    public static native int getCandidateResult(long Handle, ResultInfo2[] ResultList, int N);
 

    /****************************************************************************************************
     Function:
     Use CListenerProEngine.getMixtureNBestResult to get most likely n best result ranked by score.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  ResultList \b IN
     - The output result information.
     
     \return int
     - Number of result list, returns -1 if it's timeout.
     
     *****************************************************************************************************/
	public static native int getMixtureNBestResult(long Handle, ResultInfo2[] ResultList);

	
	
	/****************************************************************************************************
     Function:
     Use CListenerProEngine.createCommandSet to create a command set with specified id.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  CommandSetID \b IN
     - CommandSet ID.
     
     \param  CmdCommandList \b IN
     - The array of command info to add.
     
     \param  CommandEnableList \b IN
     - Whether each command is enabled.
     
     \param  CmdDigitList \b IN
     - The array of digit info to add.
     
     \param  DigitEnableList \b IN
     - Whether each digit is enabled.
     
     \param  CmdCandidateList \b IN
     - The array of candidate command info to add.
     
     \param  CandidateEnableList \b IN
     - Whether each candidate command is enabled.
     
     \param  CmdNum \b IN
     - Size of CmdList.

     \param  RecogOrderFree \b IN
     - Indicate to treat commands as order free.
   
     \return int
     - Error code.
     
     *****************************************************************************************************/  
    public static native int createCommandSet(long Handle, int CommandSetID, 
    		                                  CommandInfo2[] CmdCommandList,  boolean[] CommandEnableList, 
    		                                  CommandInfo2[] CmdDigitList,    boolean[] DigitEnableList,
    		                                  CommandInfo2[] CmdCandidateList,boolean[] CandidateEnableList,
    		                                  int CmdNum, boolean RecogOrderFree);
     
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.destroyCommandSet to destroy a command set with specified id.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  CommandSetID \b IN
     - CommandSet ID.
     
     \return int
     - Error code.
     
     *****************************************************************************************************/  
    public static native int destroyCommandSet(long Handle, int CommandSetID);
    
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.destroyAllCommandSet to destroy all command set.
     
     \param  Handle \b IN
     - The engine handle.
     
     \return int
     - Error code.
     
     *****************************************************************************************************/  
    public static native int destroyAllCommandSet(long Handle);
    
    
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.addSingleCommands to add an array of commands to model structure.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  CmdList \b IN
     - The array of command info to add.
     
     \return int
     - Error code.
     
     *****************************************************************************************************/  
    public static native int addSingleCommands(long Handle, CommandInfo2[] CmdList);
     
     
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.addSingleCommand to add a single command.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  CommandStr \b IN
     - The command string.
     
     \param  CommandID \b IN
     - CommandID, users use it to distinguish different commands.
     
     \return int
     - Error code.
     
     *****************************************************************************************************/    
    public static native int addSingleCommand(long Handle, String CommandStr, int CommandID);
    
    
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.addCommands to add an array of commands into the command set with specific CommandSetID
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  CommandSetID \b IN
     - CommandSet ID.

     \param  CmdList \b IN
     - The array of command info to add.
     
     \param  CommandEnableList \b IN
     - The boolean array of Command which indicates whether the commands should be enable or not.
     ( Note: Added commands which are disabled will not be recognized )
     
     \param  CmdNum \b IN
     - Size of CmdList.
     
     \return int
     - Error code.
     
     *****************************************************************************************************/        
    public static native int addCommands(long Handle, int CommandSetID, CommandInfo2[] CmdList, boolean[] CommandEnableList, int CmdNum);
    
    
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.addCommand to add a single command into the command set with specific CommandSetID
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  CommandSetID \b IN
     - CommandSet ID.
      
     \param  CmdCommand \b IN
     - An instance of Command info to add.
     
     \param  CommandEnable \b IN
     - Whether the commands should be enable(Enable : 1, Disable : 0).
     ( Note: Added commands which are disabled will not be recognized )
     
     \return int
     - Error code.
     
     *****************************************************************************************************/        
    public static native int addCommand(long Handle, int CommandSetID, CommandInfo2 CmdCommand, int CommandEnable);  
    
    
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.saveAllCommands to save all commands to timing file
     
     \param  Handle \b IN
     - The engine handle.

     \param  LogFilePath \b IN
     - The path of directory which saved log file.
     ( must be modified by setup collateral )
     
     \return int
     - Error code.
     
     *****************************************************************************************************/        
	public static native int saveAllCommands(long Handle, String LogFilePath);
	
	
	/****************************************************************************************************
     Function:
     Use CListenerProEngine.loadAllCommands to load all commands from timing file
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  LogFilePath \b IN
     - The path of directory which saved log file.
     ( must be modified by setup collateral )
     
     \return int
     - Error code.
     
     *****************************************************************************************************/  
	public static native int loadAllCommands(long Handle, String LogFilePath);
	

    /****************************************************************************************************
     Function:
     Use CListenerProEngine.enableCommandSet to enable or disable the commandset with specified id.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  CommandSetID \b IN
     - CommandSet ID.
     
     \param  Enable \b IN
     - Enabled(1) or Disabled(0).
     
     \return int
     - Error code.
     
     *****************************************************************************************************/
	public static native int enableCommandSet(long Handle, int CommandSetID, boolean Enable);
	
	
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.enableDigit to enable digits.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  DigitStr \b IN
     - The digit strings.
     
     \param  DigitID \b IN
     - The digit IDs.
     
     \param  DigitEnable \b IN
     - Whether the digits should be enabled.
        
     \return int
     - Error code.
     
     *****************************************************************************************************/
	public static native int enableDigit(long Handle, String[] DigitStr, int[] DigitID, int DigitEnable);
	
 
  
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.setPathScoreDistanceThreshold to set path score distance threshold
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  ScoreDistance \b IN
     - 2nd command path score distance.(0: no checking)
     - Note: It will reject the commands if 1st command path score subtract 2nd command path score
     - is less than or equal to ScoreDistance.
     
     \return int
     - Error code.
     
     *****************************************************************************************************/      
	public static native int setPathScoreDistanceThreshold(long Handle, int ScoreDistance);   
	
	
	/****************************************************************************************************
     Function:
     Use CListenerProEngine.getPathScoreDistanceThreshold to get path score distance threshold
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  ScoreDistance \b OUT
     - 2nd command path score distance.(0: no checking)
     
     \return int
     - Error code.
     
     *****************************************************************************************************/        
	public static native int getPathScoreDistanceThreshold(long Handle, int[] ScoreDistance);
	
	
    /****************************************************************************************************
     Function:
     Use CListenerProEngine.deleteAllCommands to delete all commands.
     
     \param  Handle \b IN
     - The engine handle.

     \return int
     - Error code.
     
     *****************************************************************************************************/
	public static native int deleteAllCommands(long Handle);
	
	
	/****************************************************************************************************
     Function:
     Use CListenerProEngine.deleteAllSingleCommand to delete all single command which are added by CListenerProEngine.addSingleCommands or CListenerProEngine.addSingleCommand.
     
     \param  Handle \b IN
     - The engine handle.
         
     \return int
     - Error code.
     
     *****************************************************************************************************/
	public static native int deleteAllSingleCommand(long Handle); 
	
	
	/****************************************************************************************************
     Function:
     Use CListenerProEngine.deleteCommands to delete commands which are defined by CListenerProEngine.createCommandSet.
     
     \param  Handle \b IN
     - The engine handle.  
     
     \param  CommandSetID \b IN
     - CommandSet ID.
     
     \param  DelCmdNum \b IN
     - The Number of command to be deleted.
         
     \return int
     - Error code.
     
     *****************************************************************************************************/
	public static native int deleteCommands(long Handle, int CommandSetID, int DelCmdNum);
	
	
	/****************************************************************************************************
     Function:
     Use CListenerProEngine.deleteCommand to delete a command which is defined by CListenerProEngine.createCommandSet.
     
     \param  Handle \b IN
     - The engine handle.
      
     \param  CommandSetID \b IN
     - CommandSet ID.
     
     \param  DelCmd \b IN
     - An instance of command to be deleted.
     
     \param  DelCmdCommandID \b IN
     - The ID of command to be deleted.
         
     \return int
     - Error code.
     
     *****************************************************************************************************/
	public static native int deleteCommand(long Handle, int CommandSetID, CommandInfo2 DelCmd, int DelCmdCommandID);
	
	
	/****************************************************************************************************
     Function:
     Use CListenerProEngine.deleteSingleCommand to delete a single command which is defined by CListenerProEngine.addSingleCommands or CListenerProEngine.addSingleCommand.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  CommandStr \b IN
     - The command string to be deleted.
         
     \return int
     - Error code.
     
     *****************************************************************************************************/
	public static native int deleteSingleCommand(long Handle, String CommandStr); 
	
	
	/****************************************************************************************************
     Function:
     Use CListenerProEngine.deleteSingleCommandByID to delete a single command which is defined by CListenerProEngine.addSingleCommands or CListenerProEngine.addSingleCommand.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  CommandID \b IN
     - The ID of command to be deleted.
         
     \return int
     - Error code.
     
     *****************************************************************************************************/
	public static native int deleteSingleCommandByID(long Handle, int CommandID); 
	
	
	/****************************************************************************************************
     Function:
     Use CListenerProEngine.deleteCommandByString to delete a command which is defined by CommandSet, it will delete every command set
                                       which contain command string as you described.(search in both command & digit & dytag command set)
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  DelCmdComID \b IN
     - The ID of command set.
     
     \param  DelCmdStr \b IN
     - The command string to be deleted.
     
     \param  DelCmdID \b IN
     - The command ID to be deleted.
     
     \return int
     - Error code.
     
     *****************************************************************************************************/
    public static native int deleteCommandByString(long Handle, int DelCmdComID, String DelCmdStr, int DelCmdID);


    /****************************************************************************************************
     Function:
     Use CListenerProEngine.deleteCommandByID to delete a command which is defined by CommandSet, it will delete every command set
     which contain command ID as you described.(search in both command & digit & dytag command set)

     \param  Handle \b IN
     - The engine handle.

     \param  DelCmdComID \b IN
     - The ID of command set.

     \param  DelCmdID \b IN
     - The command ID to be deleted.

     \return int
     - Error code.

     *****************************************************************************************************/
    public static native int deleteCommandByID(long Handle, int DelCmdComID, int DelCmdID, int ControlID);
    

    /****************************************************************************************************
     Function:
     Use CListenerProEngine.setActionCmdMode to enable all of the action commands or open group action command by setting different modes.
     Before calling this function, users must create commandset by CListenerProEngine.createCommandSet.
     
     \param  Handle \b IN
     - The engine handle.
     
     \param  CommandSetID \b IN
     - CommandSet ID.
     
     \param  ActionMode\b IN
     - The action command mode.
    
     \return int
     - Error code.
     
     *****************************************************************************************************/    
    public static native int setActionCmdMode(long Handle, int CommandSetID, int ActionMode);
	
	
}
