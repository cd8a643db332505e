/*
 * Shared integer and string constants for speaker actions, error types, data categories,
 * scenarios, intent extras and launch sources, plus three static lookups. mapCmdToAction turns a
 * recognised command word into an action code, mapActionTypeToString turns an action code back
 * into a command word, and mapCategoryToConstant turns a category string into a category code. The
 * two action lookups are not exact inverses: several play commands collapse into one action, and
 * an action with no command word comes back as an empty string. SpeakerLog uses
 * mapActionTypeToString to label what it records.
 */
package com.htc.HTCSpeaker.Action;

import android.util.Log;

public class SpeakerConstants {
    private static final String TAG = "SpeakerConstants";
    //speaker action
    public static final int SPEAKER_ACTION_UNKNOWN = 0;
    /**
     * Action codes 1 to 22 name spoken commands and prompts, but only CALL, PLAY, SEARCH, RADIOON,
     * LISTENTO, NEXTSTATION, SAVESTATION, CHECKMESSAGE, FIND, NAMEORNUMBER and HELP have command
     * words in the mapping methods. Any other code in this range comes back from
     * mapActionTypeToString as an empty string.
     */
    public static final int SPEAKER_ACTION_CALL = 1;
    public static final int SPEAKER_ACTION_PLAY = 2;
    public static final int SPEAKER_ACTION_RADIOON = 3;
    public static final int SPEAKER_ACTION_LISTENTO = 4;
    public static final int SPEAKER_ACTION_NEXTSTATION = 5;
    public static final int SPEAKER_ACTION_SAVESTATION = 6;
    public static final int SPEAKER_ACTION_CHECKMESSAGE = 7;
    public static final int SPEAKER_ACTION_FIND = 8;
    public static final int SPEAKER_ACTION_HELP = 9;
    public static final int SPEAKER_ACTION_NAMEORNUMBER = 10;
    public static final int SPEAKER_ACTION_RECENT_KEY = 11;
    public static final int SPEAKER_ACTION_WAKE_UP = 12;
    public static final int SPEAKER_ACTION_CALL_DETAIL = 13;
    public static final int SPEAKER_ACTION_CALL_DIAL = 14;
    public static final int SPEAKER_ACTION_SPEAK_ON_HELP = 15;
    public static final int SPEAKER_ACTION_SPEAK_AGAIN = 16;
    public static final int SPEAKER_ACTION_TUNEIN_SEARCHING = 17;
    public static final int SPEAKER_ACTION_ERROR_NO_INTERNET = 18;
    public static final int SPEAKER_ACTION_CLOUD_CONNECTION_ERROR = 19;
    public static final int SPEAKER_ACTION_SEARCH = 20;
    public static final int SPEAKER_ACTION_FIND_DETAIL = 21;
    public static final int SPEAKER_ACTION_QUICK_CALL = 22;
    /**
     * Codes 90 to 95 are replies within a dialog and are kept apart from the 1 to 22 range; all
     * six have command words in both mapping methods.
     */
    public static final int SPEAKER_ACTION_YES = 90;
    public static final int SPEAKER_ACTION_NO = 91;
    public static final int SPEAKER_ACTION_CANCEL = 92;
    public static final int SPEAKER_ACTION_EXIT = 93;
    public static final int SPEAKER_ACTION_PICKLIST = 94;
    public static final int SPEAKER_ACTION_MORE = 95;
    
    //error type for error tips
    public static final int ERROR_TYPE_UNKNOWN = 0;
    public static final int ERROR_TYPE_NO_MUSIC = 1;
    public static final int ERROR_TYPE_NO_INTERNET = 2;
    public static final int ERROR_TYPE_RADIO_FAIL = 3;
    public static final int ERROR_TYPE_CLOUD_CONNECTION_ERROR = 4;
    
    //data category
    public static final int SPEAKER_DATA_CATEGORY_UNKNOWN = 0;
    /**
     * Of these category codes, only the nine from SONG (2) to PHONEINDEX (10) have a matching
     * string below, so CONTACTS, MUSIC and DEFINE never come out of mapCategoryToConstant.
     */
    public static final int SPEAKER_DATA_CATEGORY_CONTACTS = 1;
    public static final int SPEAKER_DATA_CATEGORY_SONG = 2;
    public static final int SPEAKER_DATA_CATEGORY_ARTIST = 3;
    public static final int SPEAKER_DATA_CATEGORY_ALBUM = 4;
    public static final int SPEAKER_DATA_CATEGORY_PLAYLIST = 5;
    public static final int SPEAKER_DATA_CATEGORY_HOME = 6;
    public static final int SPEAKER_DATA_CATEGORY_MOBILE = 7;
    public static final int SPEAKER_DATA_CATEGORY_WORK = 8;
    public static final int SPEAKER_DATA_CATEGORY_PHONENUMBER = 9;
    public static final int SPEAKER_DATA_CATEGORY_PHONEINDEX = 10;
    public static final int SPEAKER_DATA_CATEGORY_MUSIC = 11;
    public static final int SPEAKER_DATA_CATEGORY_DEFINE = 12;
    
    /**
     * "_text", "_cmd" and "location" are not checked by mapCategoryToConstant, so passing any of
     * them gives UNKNOWN (0).
     */
    public static final String SPEAKER_DATA_CATEGORY_TEXTSTRING = "_text";
    public static final String SPEAKER_DATA_CATEGORY_SONGSTRING = "song";
    public static final String SPEAKER_DATA_CATEGORY_ARTISTTRING = "artist";
    public static final String SPEAKER_DATA_CATEGORY_ALBUMSTRING = "album";
    public static final String SPEAKER_DATA_CATEGORY_PLAYLISTSTRING = "playlist";
    /**
     * These three are capitalised while the music strings are lower case; matching is
     * case-sensitive, so "home" gives UNKNOWN rather than HOME.
     */
    public static final String SPEAKER_DATA_CATEGORY_HOMESTRING = "Home";
    public static final String SPEAKER_DATA_CATEGORY_MOBILESTRING = "Mobile";
    public static final String SPEAKER_DATA_CATEGORY_WORKSTRING = "Work";
    public static final String SPEAKER_DATA_CATEGORY_PHONENUMBERSTRING = "phone_number";
    public static final String SPEAKER_DATA_CATEGORY_PHONEINDEXSTRING = "phonetype_index";
    public static final String SPEAKER_DATA_CATEGORY_COMMANDSTRING = "_cmd";
    public static final String SPEAKER_DATA_CATEGORY_LOCATIONSTRING = "location";
    
    //simple scenario
    public static final int SIMPLE_SCENARIO_DEFAULT = 0;
    /**
     * Scenario codes are a separate numbering from category codes even where the names overlap:
     * SONGONLY is 3 while category SONG is 2, so the two must not be mixed.
     */
    public static final int SIMPLE_SCENARIO_COMMONONLY = 1;
    public static final int SIMPLE_SCENARIO_CONTACTONLY = 2;
    public static final int SIMPLE_SCENARIO_SONGONLY = 3;
    public static final int SIMPLE_SCENARIO_ALBUMONLY = 4;
    public static final int SIMPLE_SCENARIO_ARITSTONLY = 5;
    public static final int SIMPLE_SCENARIO_PLAYLISTONLY = 6;
    public static final int SIMPLE_SCENARIO_MUSICONLY = 7;//common music scenario, including song, album, artist, playlist
    public static final int SIMPLE_SCENARIO_CALLONLY = 8;
    public static final int SIMPLE_SCENARIO_CALLNAMEONLY = 9;
    public static final int SIMPLE_SCENARIO_OUTSIDE = 10;
    
    //key of intent's data
    public static final String EXTRA_KEY_LAUNCH_BY = "LaunchBy";
    //value of EXTRA_KEY_LAUNCH_BY
    public static final String EXTRA_VALUE_PHONE= "PHONE";
    public static final String EXTRA_VALUE_LOCKSCREEN = "LockScreen";
    public static final String EXTRA_VALUE_BTHEADSET= "BTHeadset";
    
    //keys of intent's data
    public static final String EXTRA_ACTION = "ACTION";
    public static final String EXTRA_CATEGORY = "CATEGORY";
    public static final String EXTRA_SEARCH_DATA = "SEARCH_DATA";
    public static final String EXTRA_ERROR_TYPE = "ERROR_TYPE";
    public static final String EXTRA_SCENARIO = "SCENARIO";
    public static final String EXTRA_CONFIDENCE = "CONFIDENCE";
    public static final String EXTRA_EXTRACONFIDENCE = "EXTRACONFIDENCE";

    //Action of start Service
    public static final String ACTION_START_NGFSERVICE ="com.htc.HTCSpeaker.NGFService";
    //Action of stop Speaker
    public static final String STOP_SPEAK = "com.htc.HTCSpeaker.STOP_SPEAK";
    /**
     * Unlike the package-qualified action strings around them, these two are bare words, so they
     * must be matched exactly as written.
     */
    public static final String SPEAK_AGAIN = "SPEAK_AGAIN";
    public static final String SPEAK_FROM_HELP = "SPEAK_FROM_HELP";
    //Action to stop Speaker launcher, send by Lock Screen
    public static final String STOP_SPEAK_BY_LOCKSCREEN = "com.htc.intent.action.Stop_HtcSpeakLauncher";
    
    //automotive mode
    public static final String AUTOMOTIVE_ACTION_MODE_CHANGE = "com.htc.AutoMotive.Service.ModeChange";    
    public static final String AUTOMOTIVE_CURRENT_MODE = "AutoMotive_Current_Mode";
    /**
     * Enabled is 0 and disabled is 1, so compare against these names instead of treating the value
     * as a boolean.
     */
    public static final int AUTOMOTIVE_ENABLED = 0;
    public static final int AUTOMOTIVE_DISABLED = 1;
    
    //Timeout for no speech happen
    public static final int TIMEOUT_NO_SPEECH = 10000;  

    //launch type from intent
    public static final int SPEAKER_LAUNCH_DEFAULT = 0;
    /**
     * The LaunchBy values above are listed as phone, lock screen, headset, but the codes run phone
     * 1, headset 2, lock screen 3, so match them by name and not by position.
     */
    public static final int SPEAKER_LAUNCH_FROM_PHONE = 1;
    public static final int SPEAKER_LAUNCH_FROM_BTHEADSET = 2;
    public static final int SPEAKER_LAUNCH_FROM_LOCKSCREEN = 3;
    public static final int SPEAKER_LAUNCH_FROM_DOTMATRIX = 4;

    /**
     * Compares strCmd exactly and case-sensitively against fixed command words and returns UNKNOWN
     * (0) for an empty or unmatched string. For example "play", "playsong" and "playalbum" all
     * give PLAY (2), while "Play" gives 0. strCmd must not be null, because isEmpty() is called on
     * it before any comparison.
     */
    public static int mapCmdToAction(String strCmd)
    {
        Log.d(TAG, "mapCmdToAction, strCmd:" + strCmd);
        int nAction = SPEAKER_ACTION_UNKNOWN; 
        
        if (strCmd.isEmpty() || strCmd.length() == 0) {
            return nAction;
        }

        // The words in this else-if chain are all different, so the order of the checks does not
        // change the result.
        if (strCmd.equals("call")) {
            nAction = SPEAKER_ACTION_CALL;
        } else if (strCmd.equals("play") ||
                   strCmd.equals("playplaylist") ||
                   strCmd.equals("playartist") ||
                   strCmd.equals("playsong") ||
                   strCmd.equals("playalbum")) {
            nAction = SPEAKER_ACTION_PLAY;
        } else if (strCmd.equals("search")) {
            nAction = SPEAKER_ACTION_SEARCH;
        } else if (strCmd.equals("radio_on")) {
            nAction = SPEAKER_ACTION_RADIOON;
        } else if (strCmd.equals("listen_to")) {
            nAction = SPEAKER_ACTION_LISTENTO;
        } else if (strCmd.equals("next_station")) {
            nAction = SPEAKER_ACTION_NEXTSTATION;
        } else if (strCmd.equals("save_station")) {
            nAction = SPEAKER_ACTION_SAVESTATION;
        } else if (strCmd.equals("check_message")) {
            nAction = SPEAKER_ACTION_CHECKMESSAGE;
        } else if (strCmd.equals("find")) {
            nAction = SPEAKER_ACTION_FIND;
        } else if (strCmd.equals("name_or_number")) {
            nAction = SPEAKER_ACTION_NAMEORNUMBER;
        } else if (strCmd.equals("help")) {
            nAction = SPEAKER_ACTION_HELP;
        } else if (strCmd.equals("yes")) {
            nAction = SPEAKER_ACTION_YES;
        } else if (strCmd.equals("no")) {
            nAction = SPEAKER_ACTION_NO;
        } else if (strCmd.equals("cancel")) {
            nAction = SPEAKER_ACTION_CANCEL;
        } else if (strCmd.equals("picklist")) {
            nAction = SPEAKER_ACTION_PICKLIST;
        } else if (strCmd.equals("exit")) {
            nAction = SPEAKER_ACTION_EXIT;
        } else if (strCmd.equals("more")) {
            nAction = SPEAKER_ACTION_MORE;
        }
        
        return nAction;
    }

    /**
     * Reverses mapCmdToAction for actions that have a command word and returns only the short form
     * for PLAY, so an action that came from "playsong" comes back as "play". A code with no case,
     * such as WAKE_UP (12) or UNKNOWN (0), falls through the switch and returns the empty string
     * it started with.
     */
    public static String mapActionTypeToString(int nActionType)
    {
        Log.d(TAG, "mapActionTypeToString, nActionType:" + nActionType);
        String nCmd = "";
        switch(nActionType){
            case SPEAKER_ACTION_CALL:
                nCmd = "call";
                break;
            case SPEAKER_ACTION_PLAY:
                nCmd = "play";
                break;
            case SPEAKER_ACTION_SEARCH:
                nCmd = "search";
                break;
            case SPEAKER_ACTION_RADIOON:
                nCmd = "radio_on";
                break;
            case SPEAKER_ACTION_LISTENTO:
                nCmd = "listen_to";
                break;
            case SPEAKER_ACTION_NEXTSTATION:
                nCmd = "next_station";
                break;
            case SPEAKER_ACTION_SAVESTATION:
                nCmd = "save_station";
                break;
            case SPEAKER_ACTION_CHECKMESSAGE:
                nCmd = "check_message";
                break;
            case SPEAKER_ACTION_FIND:
                nCmd = "find";
                break;
            case SPEAKER_ACTION_NAMEORNUMBER:
                nCmd = "name_or_number";
                break;
            case SPEAKER_ACTION_HELP:
                nCmd = "help";
                break;
            case SPEAKER_ACTION_YES:
                nCmd = "yes";
                break;
            case SPEAKER_ACTION_NO:
                nCmd = "no";
                break;
            case SPEAKER_ACTION_CANCEL:
                nCmd = "cancel";
                break;
            case SPEAKER_ACTION_PICKLIST:
                nCmd = "picklist";
                break;
            case SPEAKER_ACTION_EXIT:
                nCmd = "exit";
                break;
            case SPEAKER_ACTION_MORE:
                nCmd = "more";
                break;
        }
        return nCmd;
    }

    /**
     * Calls equals on the constant and not on the argument, so a null strCategory returns UNKNOWN
     * instead of throwing. Matching is exact: "artist" gives ARTIST (3), while "Artist" or
     * "artists" gives UNKNOWN (0).
     */
    public static int mapCategoryToConstant(String strCategory)
    {
        int nCategory = SPEAKER_DATA_CATEGORY_UNKNOWN;
        
        if(SPEAKER_DATA_CATEGORY_SONGSTRING.equals(strCategory)) {
            nCategory = SPEAKER_DATA_CATEGORY_SONG;
        } else if(SPEAKER_DATA_CATEGORY_ALBUMSTRING.equals(strCategory)) {
            nCategory = SPEAKER_DATA_CATEGORY_ALBUM;
        } else if(SPEAKER_DATA_CATEGORY_ARTISTTRING.equals(strCategory)) {
            nCategory = SPEAKER_DATA_CATEGORY_ARTIST;
        } else if(SPEAKER_DATA_CATEGORY_PLAYLISTSTRING.equals(strCategory)) {
            nCategory = SPEAKER_DATA_CATEGORY_PLAYLIST;
        } else if(SPEAKER_DATA_CATEGORY_HOMESTRING.equals(strCategory)) {
            nCategory = SPEAKER_DATA_CATEGORY_HOME;
        } else if(SPEAKER_DATA_CATEGORY_MOBILESTRING.equals(strCategory)) {
            nCategory = SPEAKER_DATA_CATEGORY_MOBILE;
        } else if(SPEAKER_DATA_CATEGORY_WORKSTRING.equals(strCategory)) {
            nCategory = SPEAKER_DATA_CATEGORY_WORK;
        } else if(SPEAKER_DATA_CATEGORY_PHONENUMBERSTRING.equals(strCategory)) {
            nCategory = SPEAKER_DATA_CATEGORY_PHONENUMBER;
        } else if(SPEAKER_DATA_CATEGORY_PHONEINDEXSTRING.equals(strCategory)) {
            nCategory = SPEAKER_DATA_CATEGORY_PHONEINDEX;
        }
    
        return nCategory;
    }

}
