/*
 * Defines integer codes for session events, errors, wakeup modes and speech detection transitions,
 * plus two methods that turn event and error codes back into their constant names for logging. The
 * groups reuse values across each other, so a bare int only has meaning once the caller knows
 * which group it came from.
 */
package com.ixnotec.vsuite.vsapi;

public class VsapiConst {

    /* Events */
    public static final int EVENT_SESSION_ERROR               = -1;
    /**
     * Negative event codes report failure and positive ones report state changes; -1 and -2 are
     * the same values as ERROR_NO_MEMORY and ERROR_ARGUMENT.
     */
    public static final int EVENT_INVALID_SESSION_STATE       = -2;
    public static final int EVENT_SESSION_ACTIVATED           = 1;
    public static final int EVENT_SESSION_DEACTIVATED         = 2;

    /* Errors */
    public static final int NO_ERROR                          = 0;
    /**
     * Zero means success and errors run from -1 to -10, each value distinct within this group.
     */
    public static final int ERROR_NO_MEMORY                   = -1;
    public static final int ERROR_ARGUMENT                    = -2;
    public static final int ERROR_INVALID_LANGUAGE            = -3;
    public static final int ERROR_NOT_READY                   = -4;
    public static final int ERROR_BUSY                        = -5;        /* the server or client is busy */
    public static final int ERROR_ABORTED                     = -6;         /* user/programmatically aborted session */
    public static final int ERROR_TIMED_OUT                   = -7;
    public static final int ERROR_INSTANCE                    = -8;
    public static final int ERROR_NETWORK                     = -9;         /* unknown network and service layer errors */
    public static final int ERROR_UNKNOWN                     = -10;

    /* Wakeup mode */
    public static final int WAKEUP_MODE_SHORT                 = 0;
    public static final int WAKEUP_MODE_LONG                  = 1;
    public static final int WAKEUP_MODE_ENROLL                = 2;

    /* Speech detection transitions */
    public static final int END_OF_UTTERANCE                  = 3;
    /**
     * These share values 1 and 2 with the session activated and deactivated events.
     */
    public static final int RECORDING_STARTED                 =1;
    public static final int RECORDING_STOPPED                 =2;


    /**
     * Pass only session event codes; an error-only code such as -3 falls to the default branch.
     */
    public static String sessionEventToString(int iEvent) {
		switch(iEvent) {
		case EVENT_SESSION_ACTIVATED: return "EVENT_SESSION_ACTIVATED";
		case EVENT_SESSION_ERROR: return "EVENT_SESSION_ERROR";
		case EVENT_SESSION_DEACTIVATED: return "EVENT_SESSION_DEACTIVATED";
		case EVENT_INVALID_SESSION_STATE: return "EVENT_INVALID_SESSION_STATE";
		// Any unmatched int is accepted, e.g. 5 yields "[Unknown event code 5]".
		default: return "[Unknown event code " + iEvent + "]";
		}
	}

	public static String errorToString(int iError) {
		switch(iError) {
		case NO_ERROR: return "NO_ERROR";
		case ERROR_NO_MEMORY: return "ERROR_NO_MEMORY";
		case ERROR_ARGUMENT: return "ERROR_ARGUMENT";
		case ERROR_INVALID_LANGUAGE: return "ERROR_INVALID_LANGUAGE";
		case ERROR_NOT_READY: return "ERROR_NOT_READY";
		case ERROR_BUSY: return "ERROR_BUSY";
		case ERROR_ABORTED: return "ERROR_ABORTED";
		case ERROR_TIMED_OUT: return "ERROR_TIMED_OUT";
		case ERROR_INSTANCE: return "ERROR_INSTANCE";
		case ERROR_NETWORK: return "ERROR_NETWORK";
		case ERROR_UNKNOWN: return "ERROR_UNKNOWN";
		// For example -11 returns "[Unknown error code -11]".
		default: return "[Unknown error code " + iError + "]";
		}
	}

}
