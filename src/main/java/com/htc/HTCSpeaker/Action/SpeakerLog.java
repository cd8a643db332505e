/*
 * Tracks one speaker session at a time in static state. startUseSpeaker records a start time and
 * the command word of the entry action. stopUseSpeaker measures the elapsed whole seconds, records
 * the closing command word and resets the start time so that a new session can begin.
 */
package com.htc.HTCSpeaker.Action;

import android.util.Log;

public class SpeakerLog {
    private static final String TAG = "SpeakerBI";
    private static final String BI_APP_ID = "com.htc.HTCSpeaker";
    private static final String BI_CATEGORY = "Entry_Command";
    private static final String BI_DATA_ENTRY_KEY = "entry"; 
    private static final String BI_DATA_COMMAND_KEY = "command"; 
    private static long startTime = 0;
    private static String BI_DATA_ENTRY_VALUE = ""; 
    private static String BI_DATA_COMMAND_VALUE = "";
    
    public static void startUseSpeaker(int nAction){
        // Only the first start after a stop is recorded; later calls keep the original time and
        // entry.
        if (0 == startTime){
            startTime = System.nanoTime();
            BI_DATA_ENTRY_VALUE = SpeakerConstants.mapActionTypeToString(nAction);
            Log.d(TAG, "startUseSpeaker entry:" + BI_DATA_ENTRY_VALUE);
        }
    }
    
    public static void stopUseSpeaker(int nCommand){
        //skip if there was no matching start
        if (0 != startTime){
            // Integer division by one billion nanoseconds truncates to whole seconds, so 2.7 s of
            // use gives 2.
            long minus = (System.nanoTime() - startTime)/1000000000;
            startTime = 0;
            if (minus >= 0) {
                BI_DATA_COMMAND_VALUE = SpeakerConstants.mapActionTypeToString(nCommand);
                Log.d(TAG, "stopUseSpeaker command:" + nCommand);
                BI_DATA_ENTRY_VALUE = "";
                BI_DATA_COMMAND_VALUE = "";
            }
        }
    }    
}
