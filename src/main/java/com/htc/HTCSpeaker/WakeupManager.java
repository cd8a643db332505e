/*
 * Wraps a CSpotterRecog keyword spotter for voice wake-up: initEngine loads the native engine, a
 * command file and a license file, startRecognize and stopRecognize drive listening, and release
 * frees the engine. The engine reports status through mCallback, which reposts each status ID onto
 * mHandler so that handling runs on the handler's thread. Recognition results and errors then
 * reach the single registered WakeupListener. Calls must go initEngine, then startRecognize;
 * release or a failed init nulls the recognizer, after which start and stop do nothing. A
 * successful default-locale init also writes launch and locale records through mHtcUpManager, and
 * each recognized result writes a command record.
 */
package com.htc.HTCSpeaker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.prilaren.cspotterutility.CSpotterRecog;
import com.htc.lib1.upm.HtcUPManager;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class WakeupManager {
    private static final String TAG = "WakeupManager";

    /**
     * Callback contract for callers; both methods are called from mHandler's handleMessage, never
     * directly from the engine callback.
     */
    public static interface WakeupListener {
        /**
         * Called when the wakeup finished successfully.
         *
         * @param strResult
         *            Most matched command string.
         */
        public void onResult(String strResult);

        /**
         * Called when the wakeup finished with error.
         *
         * @param errorID
         *            Error identification.
         */
        public void onError(int errorID);
    }

    public static final int INITIALIZING_TYPE_DATA_IN_APK = 100;
    public static final int INITIALIZING_TYPE_DATA_IN_SDCARD = 101;

    /**
     * Posted by this class after a successful init; the handler only logs it, and no listener
     * method fires.
     */
    private static final int MSG_INITIALIZE_SUCCESS = 2000;


    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Set to true at the start of each init attempt and back to false by release, including the
     * release that follows a failed init.
     */
    private boolean mIsInit;
    private boolean mIsDebug;

    final Handler mHandler;
    private Context mContext;
    private WakeupListener mListener;
    /**
     * Holds the manager only weakly, so queued messages do not keep a released manager alive;
     * messages that arrive after it has been collected are dropped.
     */
    private static class WakeupHandler extends Handler {
        private final WeakReference<WakeupManager> mWake;

        public WakeupHandler(WakeupManager wake) {
            mWake = new WeakReference<WakeupManager>(wake);
        }

        @Override
        public void handleMessage(Message msg) {
            WakeupManager wake = mWake.get();
            if (wake != null) {
                // Codes are the status IDs the engine passes to mCallback, plus the two this class
                // posts itself; only the error, timeout and result cases act, and the rest are
                // just logged.
                switch (msg.what) {
                /*
                 * CSpotter messages
                 */
                case 35:
                    Log.d(TAG, "MSG_RECORD_FINISH");
                    break;
                // Both codes fall through to the same error path and reach the listener with the
                // raw code as errorID.
                case 5:
                case 6:
                    Log.d(TAG, "MSG_RECORD_FAIL");
                    wake.onError(msg.what);
                    break;
                case 33:
                    Log.d(TAG, "CSpotterMessage.MSG_RECOGNITION_START");
                    break;
                case 34:
                    Log.d(TAG, "MSG_RECOGNITION_END");
                    break;
                case 3:
                    Log.d(TAG, "CSpotterMessage.MSG_RECOGNITION_TIMEOUT");
                    wake.handleRecognitionTimeout();
                    break;
                case 1:
                    Log.d(TAG, "MSG_RECOGNITION_OK");
                    wake.handleRecogResult();
                    break;
                case 2:
                    Log.d(TAG, "MSG_RECOGNITION_ABORT");
                    wake.onError(msg.what);
                    break;
                // Also posted by initCSpotter when InitWithFiles fails, so a failed init reaches
                // the listener as onError(80).
                case 80:
                    Log.d(TAG, "CSpotterMessage.MSG_RECORDER_INITIALIZE_FAIL");
                    wake.onError(msg.what);
                    break;
                case MSG_INITIALIZE_SUCCESS:
                    Log.d(TAG, "MSG_INITIALIZE_SUCCESS");
                    break;
                default:
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

    /* CSpotter */
    private CSpotterRecog.CSpotterListener mCallback = new CSpotterRecog.CSpotterListener() {
        // Registered with the engine through SetParam; it runs on whatever thread the engine calls
        // from, so it only posts the ID and leaves all work to mHandler.
        @Override
        public void onCSpotterStatusChanged(final int msgID) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(msgID);
            }
        }
    };

    private CSpotterRecog mCSpotterRecog;

    /**
     * Creates the handler here, so the constructor must run on a thread with a Looper, and that
     * thread receives every listener callback; no engine exists until initEngine is called.
     */
    public WakeupManager(Context context, boolean isDebug) {
        mCSpotterRecog = null;
        mContext = context;
        mHandler = new WakeupHandler(this);
        mIsDebug = isDebug;
    }

    private void onError(int errorCode) {
        if (mListener != null) {
            mListener.onError(errorCode);
        }
    }

    /**
     * Shows a toast with the log text, then calls ResetVAD only when HasVoice() returns 1; a
     * nonzero ResetVAD return only skips the success log line.
     */
    private void handleRecognitionTimeout() {
        ShowToast("CSpotterMessage.MSG_RECOGNITION_TIMEOUT");
        if (mCSpotterRecog != null && mCSpotterRecog.HasVoice() == 1) {
            Log.d(TAG, "Has Voice.");
            int ret = mCSpotterRecog.ResetVAD();

            if (ret == 0) {
                Log.d(TAG, "Reset VAD success.");
            }
        }
    }

    /**
     * Listening is stopped before GetResult is read; the result goes to the listener, and the
     * command record is written only when a listener is registered.
     */
    private void handleRecogResult() {
        if (mCSpotterRecog == null) {
            return;
        }
        // Stop recognize
        if (mCSpotterRecog.isRecog()) {
            stopRecognize();
        }

        String result = mCSpotterRecog.GetResult();

        if (mListener != null) {
            mListener.onResult(result);

            // BI
            addBIData(BI_KEY_CMD, BI_CMD_CAMERA_WAKE);
        }
    }

    /**
     * Default-locale init: the wake command file is chosen from the language derived from
     * Locale.getDefault(), and on success BI logging is set up and a launch record and a locale
     * record are written.
     */
    private void initCSpotter() {
        mIsInit = true;
        mCSpotterRecog = new CSpotterRecog();

        int[] errPos = new int[1];
        String strPrilarenEngine = "libNINJA.so";
        String strPrilarenPath = "";

        // load the libNINJA.so
        if (SettingUtils.isSystemLibSoExist()) {
            strPrilarenPath = "/system/lib/";
        } else {
            strPrilarenPath = "/system/priv-app/HTCSpeakPrilaren/lib/arm/";
        }

        String strPrilarenEngineSo = strPrilarenPath + strPrilarenEngine;

        int locale = NGFLanguageMgr.getLanguageFromLocale(Locale.getDefault());

        String strCommandFile = NGFLanguageMgr.getPrilarenDataPath()
                + NGFLanguageMgr.getWakeBinFromLanguage(locale);
        Logger.d(TAG, "strCommandFile = " + strCommandFile);
        String strCSpotterFile = NGFLanguageMgr.getPrilarenDataPath() + "License.bin";

        int nRet = mCSpotterRecog.InitWithFiles(mContext, strPrilarenEngineSo, strCommandFile,
                strCSpotterFile, errPos);

        // On a nonzero return errPos[0] is logged, the half-built recognizer is released and
        // nulled, and code 80 goes through the handler to the listener as an error.
        if (nRet != 0) {
            // Init fail
            Log.i(TAG, "Fail to initialize CSpotter, " + errPos[0]);
            release();
            mHandler.sendEmptyMessage(80);
        } else {
            // SetParam hooks mCallback into the engine; without it, no recognition status reaches
            // mHandler.
            mCSpotterRecog.SetParam(mCallback, null, mIsDebug, NGFLanguageMgr.getPrilarenDataPath());
            mHandler.sendEmptyMessage(MSG_INITIALIZE_SUCCESS);

            initBILog();
            addBILaunchData(SPEAKER_LAUNCH_FROM_CAMERA_WAKE);
            addBILocalData(Locale.getDefault());
        }
    }

    /**
     * Re-initializes for an explicit language: any current engine is released first, and the
     * command path is the language's group directory plus its command file; unlike initEngine(),
     * this path writes no BI records.
     */
    public void initEngine(int lang) {
        release();
        String path = NGFLanguageMgr.getGroupPath(NGFLanguageMgr.getPrilarenDataPath(), lang)
                + NGFLanguageMgr.getCommandFile(lang);
        initCSpotter(path);
    }

    /**
     * Loads the same engine and license as the default-locale init, but takes a ready command file
     * path and skips BI logging.
     */
    private void initCSpotter(String strCommandFile) {
        Log.d(TAG, "reInit strCommandFile:" + strCommandFile);
        mIsInit = true;
        mCSpotterRecog = new CSpotterRecog();

        int[] errPos = new int[1];
        String strPrilarenEngine = "libNINJA.so";
        String strPrilarenPath = "";

        // load the libNINJA.so
        if (SettingUtils.isSystemLibSoExist()) {
            strPrilarenPath = "/system/lib/";
        } else {
            strPrilarenPath = "/system/priv-app/HTCSpeakPrilaren/lib/arm/";
        }

        String strPrilarenEngineSo = strPrilarenPath + strPrilarenEngine;

        String strCSpotterFile = NGFLanguageMgr.getPrilarenDataPath() + "License.bin";

        int nRet = mCSpotterRecog.InitWithFiles(mContext, strPrilarenEngineSo, strCommandFile,
                strCSpotterFile, errPos);

        if (nRet != 0) {
            // Init fail
            Log.i(TAG, "Fail to initialize CSpotter, " + errPos[0]);
            release();
            mHandler.sendEmptyMessage(80);
        } else {
            mCSpotterRecog.SetParam(mCallback, null, mIsDebug, NGFLanguageMgr.getPrilarenDataPath());
            mHandler.sendEmptyMessage(MSG_INITIALIZE_SUCCESS);
        }
    }

    private void ShowToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * False whenever no engine is loaded, including after release or a failed init.
     */
    public boolean isRecognizing() {
        if (mCSpotterRecog != null) {
            return mCSpotterRecog.isRecog();
        }
        return false;
    }

    /**
     * Does nothing until an init has succeeded; the three arguments go to the engine unchanged.
     */
    public void startRecognize() {
        Log.i(TAG, "startRecognize");
        if (mCSpotterRecog != null) {
            mCSpotterRecog.Start(100, false, 48000);
        }
    }

    /**
     * Checks isRecog first, so calling it when idle or after release has no effect.
     */
    public void stopRecognize() {
        Log.i(TAG, "stopRecoginize");
        if (mCSpotterRecog != null) {
            if (mCSpotterRecog.isRecog()) {
                mCSpotterRecog.Stop();
            }
        }
    }

    /**
     * Stops and releases the engine, then nulls it so later calls see no engine; a second call
     * does nothing because of the null check.
     */
    public void release() {
        if (mCSpotterRecog != null) {
            Log.d(TAG, "release");
            mIsInit = false;
            mCSpotterRecog.Stop();
            mCSpotterRecog.Release();
            mCSpotterRecog = null;
        }
    }

    /**
     * Releases any existing engine before building a new one, so repeated calls do not leave two
     * engines loaded.
     */
    public void initEngine() {
        Log.d(TAG, "reInit");
        release();
        initCSpotter();
    }

    /**
     * Only one listener is kept; registering replaces the previous one, and with none registered,
     * results and errors are dropped.
     */
    public void registerListener(WakeupListener listener) {
        Log.i(TAG, "registerListener");
        mListener = listener;
    }

    public void unregisterListener() {
        Log.i(TAG, "unregisterListener");
        mListener = null;
    }

    // BI logging
    private final static String BI_CATEGORY          = "com.htc.HTCSpeaker";
    private final static String BI_SYSTEMINFO        = "system_info";
    private final static String BI_USERACTION        = "user_action";
    /**
     * Instance constants used as keys and values in the records written below.
     */
    private final String BI_KEY_LAUNCHFROM    = "launch";
    private final String BI_KEY_LOCAL         = "local";
    private final String BI_KEY_CMD           = "command";
    private final String BI_CMD_CAMERA_WAKE   = "CameraWake";

    private static final int SPEAKER_LAUNCH_FROM_CAMERA_WAKE = 5;

    /**
     * Null until initBILog succeeds; every add method checks it and logs instead of writing while
     * it is null.
     */
    private HtcUPManager mHtcUpManager = null;

    /**
     * If getInstance or enableSendingOnNonHtcDevice throws, the stack trace is printed and
     * mHtcUpManager keeps its previous value.
     */
    private void initBILog() {
        Log.d(TAG, "init BI log");
        // **************************************************
        // BI for log
        // **************************************************
        try {
            HtcUPManager mgr = HtcUPManager.getInstance(mContext);
            mgr.enableSendingOnNonHtcDevice(true);

            mHtcUpManager = mgr;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes a user_action record with the given key and string value, and -1 in the numeric
     * field.
     */
    private void addBIData(String key, String value) {
        Log.d(TAG, "add BI log key =" + key + ", value =" + value);

        if (mHtcUpManager == null) {
            Log.e(TAG, "addBIData fail the UpManager isEmpty");
            return;
        }

        try {
            mHtcUpManager.write(BI_CATEGORY, BI_USERACTION, key, value, -1);
        } catch (Exception e) {
            Log.e(TAG, "addBIData exception = "+ e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes a system_info launch record where the number carries the launch source and the string
     * is null, the reverse of addBIData.
     */
    private void addBILaunchData(int nLaunchFrom) {
        Log.d(TAG, "add BI launch data "+ nLaunchFrom);

        if (mHtcUpManager == null) {
            Log.e(TAG, "addBIData fail the UpManager isEmpty");
            return;
        }

        try {
            mHtcUpManager.write(BI_CATEGORY, BI_SYSTEMINFO, BI_KEY_LAUNCHFROM, null, nLaunchFrom);
        } catch (Exception e) {
            Log.e(TAG, "addBIlaunchData exception = "+ e.getMessage());
            e.printStackTrace();
        }

        Log.d(TAG, "add BI launch data ---");
    }

    /**
     * Joins language and country with an underscore, so a US English locale gives en_US, while a
     * locale with no country gives en_.
     */
    private void addBILocalData(Locale locale) {
        if (mHtcUpManager == null) {
            Log.e(TAG, "addBIData fail the UpManager isEmpty");
            return;
        }

        try {
            String localeString = locale.getLanguage() + "_" + locale.getCountry();
            Log.d(TAG, "add BI local data "+ localeString);
            mHtcUpManager.write(BI_CATEGORY, BI_SYSTEMINFO, BI_KEY_LOCAL, localeString, -1);

        } catch (Exception e) {
            Log.e(TAG, "addBILocalData exception = "+ e.getMessage());
            e.printStackTrace();
        }

        Log.d(TAG, "add BI local data ---");
    }

}
