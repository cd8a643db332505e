/*
 * A bound service that listens for spoken commands, turns the recognizer's ranked results into
 * filtered hit lists for its clients, and plays spoken or PCM prompts that can be followed by a
 * new listening turn. Binder calls are posted to mHandler, so initialisation, recognition, result
 * handling and prompt playback all take turns on one thread and share plain fields without locks.
 * initEngine creates the recognizer and grammar, then waits for GrammarManager's first contact and
 * music query messages in handleMessage before it switches to the launch's scenario and reports
 * the engine as loaded. Each recognition gets a new session number; callbacks from an older
 * session are dropped, and vocabulary updates that arrive while listening are held until the
 * session ends. Each prompt gets an utterance id, and mAfterSpeech maps that id to the step
 * (listen or pick) that runs when the prompt ends.
 */
package com.htc.HTCSpeaker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.htc.HTCSpeaker.Action.SpeakerConstants;
import com.htc.HTCSpeaker.Gui.SoundEffects;
import com.htc.HTCSpeaker.download.DownloadUtil;
import com.prilaren.clistenerproutility.CListenerPro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The engine service. It owns the command recognizer (CListenerPro, whose vocabulary
 * GrammarManager keeps) and the speech output (TextToSpeech, PCM prompts through AudioTrack),
 * and reports to the UI service and to VsapiClient through the INGFService callbacks. All engine
 * work and every callback run on the main thread; the recognizer's threads post here.
 */
public class NGFService extends Service implements Handler.Callback {
    private static final String TAG = "NGFService";

    /**
     * onStartCommand prepares an engine for this action only, and only when none exists yet.
     */
    public static final String ACTION_QUICK_CALL = "com.htc.HTCSpeaker.NGFService.QuickCall";

    /**
     * The sample rate in Hz that the recognizer is created with in initEngine.
     */
    private static final int SAMPLE_RATE = 16000;
    /** Launch ids of the UI: 1 phone, 3 lock screen. */
    private static final int LAUNCH_FROM_PHONE = 1;
    private static final int LAUNCH_FROM_LOCKSCREEN = 3;
    /**
     * Scenario ids handed to GrammarManager.switchScenario; resultState counts ids above
     * COMMONONLY up to MUSICONLY as overlay scenarios, so 0, 1, 8, 9 and 10 report the default
     * state.
     */
    private static final int SCENARIO_DEFAULT = 0;
    private static final int SCENARIO_COMMONONLY = 1;
    private static final int SCENARIO_MUSICONLY = 7;
    private static final int SCENARIO_CALLONLY = 8;
    private static final int SCENARIO_CALLNAMEONLY = 9;
    private static final int SCENARIO_OUTSIDE = 10;
    /**
     * Hits below this confidence (0-100) are left out unless the gate is bypassed; the same
     * default level the hands-free sessions start with.
     */
    private static final int DEFAULT_CONFIDENCE_LEVEL = 35;
    /** So are hits this far below the best one: they are not what was said. */
    private static final int CONFIDENCE_MARGIN = 25;
    /**
     * A name or a number is dialled, and the call word it follows lifts its confidence: it must
     * reach this level to be offered.
     */
    private static final int DIAL_CONFIDENCE_LEVEL = 70;
    /** The volume (from the recognizer's level meter) from which a speech start is reported. */
    private static final int SPEECH_START_LEVEL = 40;

    /**
     * Codes GrammarManager posts to mHandler: 6001 and 6003 mark a finished contact or music query
     * and raise the pending flags in handleMessage; initEngine only checks for 6005 and 6006 while
     * they are queued.
     */
    private static final int MSG_CONTACT_QUERIED = 6001;
    private static final int MSG_MUSIC_QUERIED = 6003;
    private static final int MSG_CONTACT_SET_BUILT = 6005;
    private static final int MSG_MUSIC_SET_BUILT = 6006;

    /**
     * Filled through the binder's register methods; broadcast walks each list, and onDestroy kills
     * all three.
     */
    private final RemoteCallbackList<INGFSearchResultCallback> mSearchCallbacks = new RemoteCallbackList<INGFSearchResultCallback>();
    private final RemoteCallbackList<ISpeechRespStateCallback> mSpeechCallbacks = new RemoteCallbackList<ISpeechRespStateCallback>();
    private final RemoteCallbackList<IAudioPowerCallback> mPowerCallbacks = new RemoteCallbackList<IAudioPowerCallback>();

    /**
     * Runs on the main looper with this service as its callback, so posted runnables and
     * GrammarManager's messages share one thread.
     */
    private Handler mHandler;
    /**
     * Null when no engine exists; initEngine sets it together with mGrammar, and releaseEngine
     * clears both together.
     */
    private CListenerPro mEngine;
    private GrammarManager mGrammar;
    private MultiUserManager mUserManager;
    private SoundEffects mSoundEffects;
    private AudioManager mAudioManager;
    private TextToSpeech mTts;
    /** Null until TextToSpeech has finished its set-up. */
    private Boolean mTtsReady;
    /** Texts asked for before that. */
    private final List<Runnable> mTtsBacklog = new ArrayList<Runnable>();
    /** What to do when an utterance ends: listen with a scenario, or pick from a list. */
    private final HashMap<String, Runnable> mAfterSpeech = new HashMap<String, Runnable>();
    /**
     * Numbers the utterance ids (prompt1, prompt2, ...) so each prompt has its own key in
     * mAfterSpeech.
     */
    private int mUtteranceCount;
    /**
     * The AudioTrack of the PCM prompt started last; stopSpeech releases it early, otherwise the
     * timer in playPcm does.
     */
    private AudioTrack mPcmPrompt;
    /** The scenario the launch asked for, until it is switched to; -1 when none waits. */
    private int mLaunchScenario = -1;

    /**
     * The launch id of the last initEngine call; scenarioOfLaunch uses it to narrow the default
     * scenario.
     */
    private int mLaunchFrom;
    /**
     * Set once per initialisation by checkEngineReady and cleared by initEngine and releaseEngine;
     * isEngineInitalized returns it.
     */
    private boolean mEngineReady;
    /**
     * True from a successful start until the end callback, stopRecognition or abort; while true a
     * second start is ignored and vocabulary updates wait.
     */
    private boolean mRecognizing;
    /**
     * Whether the current session listens for a pick list; the confidence gate and resultState
     * read it.
     */
    private boolean mPick;
    /**
     * Ensures a speech start is reported at most once per session.
     */
    private boolean mSpeechStarted;
    /**
     * Raised by each start; callbacks carry the value they were started with, so an end from
     * session 3 that arrives after session 4 has started is ignored.
     */
    private long mSessionId;
    /**
     * Raised by the query messages and cleared when applyVocabularyUpdates applies the update
     * outside a recognition.
     */
    private boolean mContactUpdatePending;
    private boolean mMusicUpdatePending;
    /** A fresh engine's first contact and music queries, until their results are applied. */
    private boolean mContactQueryAwaited;
    private boolean mMusicQueryAwaited;

    /**
     * When false, playSound drops every sound effect.
     */
    private boolean mNotificationSound = true;
    /**
     * The lowest gate handleRecognitionEnd applies to hits; setConfidenceLevel changes it.
     */
    private int mConfidenceLevel = DEFAULT_CONFIDENCE_LEVEL;
    /**
     * When true, as in pick sessions, the gate stays 0 and every hit the recognizer maps is kept,
     * apart from repeated digit strings.
     */
    private boolean mBypassGate;
    /**
     * When true each recognition opens a Bluetooth SCO link, and each end or stop closes it.
     */
    private boolean mBluetoothSco;
    /**
     * Prompts still play at volume 0 instead of being skipped, so their end still runs the
     * follow-up step.
     */
    private boolean mMuted;
    /**
     * The stream for sound effects, spoken text and PCM prompts; a prompt can change it, and
     * speech callbacks are told when it does.
     */
    private int mStreamType = AudioManager.STREAM_MUSIC;

    /**
     * Builds the handler before anything that posts to it, then the user, sound, and
     * text-to-speech helpers; no recognizer exists until initEngine runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Both posted runnables and GrammarManager's messages run here, so the engine state needs
        // no locking.
        mHandler = new Handler(Looper.getMainLooper(), this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A user change rebuilds the grammar with that user's phone permission; it is ignored when
        // no engine exists.
        mUserManager = new MultiUserManager(this, new MultiUserManager.UserChangeCallBack() {
            @Override
            public void onUserChange(int id) {
                // Another user has other contacts and may not be allowed to call.
                if (mGrammar != null) {
                    mGrammar.setIsSupportPhone(mUserManager.isSupportPhone());
                    mGrammar.resetEngine(mEngine);
                }
            }
        });
        // The sound effects are set up for the stream that is current at creation, STREAM_MUSIC.
        mSoundEffects = new SoundEffects(this, null);
        mSoundEffects.init(mStreamType);
        // mTtsReady stays null until onTtsInit runs on the handler, so text asked for in the
        // meantime goes to mTtsBacklog.
        mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                mHandler.post(() -> onTtsInit(status));
            }
        });
        // The listener can be called on other threads, so each method posts to the handler instead
        // of touching state directly.
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                mHandler.post(() -> notifyTts(SpeechRespState.TTS_STATE_PLAY_START));
            }

            @Override
            public void onDone(String utteranceId) {
                // Only onDone and onError run the follow-up, which onSpeechDone takes from
                // mAfterSpeech.
                mHandler.post(() -> onSpeechDone(utteranceId));
            }

            @Override
            public void onError(String utteranceId) {
                // A failed utterance ends like a finished one, so whatever waits on it still runs.
                mHandler.post(() -> onSpeechDone(utteranceId));
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                // A stopped utterance only reports the cancel state and runs no follow-up;
                // stopSpeech has already emptied mAfterSpeech.
                mHandler.post(() -> notifyTts(SpeechRespState.TTS_STATE_CANCEL));
            }
        });
    }

    /**
     * Every bind gets the same binder; the extras are only logged.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: isBindedByHFM = " + intent.getBooleanExtra("isBindedByHFM", false)
                + ", launchCount = " + intent.getIntExtra("launchCount", 0));
        return mBinder;
    }

    /**
     * The QuickCall start (boot, the quick-call setting, the lock screen) prepares the engine for
     * the lock-screen launch, so it is ready when the UI binds.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A running engine keeps its launch id and scenario; the null intent check covers the
        // restart of a sticky service.
        if (intent != null && ACTION_QUICK_CALL.equals(intent.getAction()) && mEngine == null) {
            initEngine(LAUNCH_FROM_LOCKSCREEN, false);
        }
        return START_STICKY;
    }

    /**
     * releaseEngine runs before the callback lists are killed, so clients still receive its
     * ENGINE_IDLE report.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        releaseEngine();
        stopSpeech();
        // Shutdown comes after stopSpeech, which still calls mTts.stop.
        mTts.shutdown();
        mSoundEffects.deinit();
        mUserManager.release();
        mSearchCallbacks.kill();
        mSpeechCallbacks.kill();
        mPowerCallbacks.kill();
        super.onDestroy();
    }

    // ------------------------------------------------------------------ reflective statics

    /**
     * The language data of the system image is put on storage first, where the checks and the
     * recognizer look for it.
     */
    public static int isSupportedLocaleEx(Context context, Locale locale) {
        DownloadUtil.copyBinFilesToStorage(NGFLanguageMgr.getPrilarenDataPath());
        return NGFLanguageMgr.isSupportedLocaleEx(context, locale);
    }

    /**
     * Hands the download and the reporting of its result to DownloadUtil.
     */
    public static void startDownloadLangPack(Context context, Locale locale, ResultReceiver receiver) {
        DownloadUtil.startDownloadLangPack(context, locale, receiver);
    }

    /**
     * Always false; the binder's isIFlyEngine returns this value.
     */
    public static boolean isIFlyEngine() {
        return false;
    }

    /**
     * A number is spoken digit by digit while the screen keeps the digits: "5551234" becomes
     * "5 5 5 1 2 3 4". Other characters stay as they are.
     */
    public static String convertToSpellString(String str) {
        // A null input gives null.
        if (str == null) {
            return null;
        }
        StringBuilder spelled = new StringBuilder();
        for (char c : str.toCharArray()) {
            // A space is added only between two adjacent digits, so "a12 34" becomes "a1 2 3 4".
            if (Character.isDigit(c) && spelled.length() > 0 && Character.isDigit(spelled.charAt(spelled.length() - 1))) {
                spelled.append(' ');
            }
            spelled.append(c);
        }
        return spelled.toString();
    }

    // ------------------------------------------------------------------ engine

    /**
     * Creates the recognizer for the system language and its grammar; engine status 0 follows
     * once the first contact and music query results are in the vocabulary. An engine that
     * exists already only switches to the scenario of the launch.
     */
    private void initEngine(int launchFrom, boolean outside) {
        // Set even when an engine already exists, so a later launch changes which scenario
        // scenarioOfLaunch picks.
        mLaunchFrom = launchFrom;
        if (mEngine == null) {
            int language = NGFLanguageMgr.getLanguageFromLocale(Locale.getDefault());
            new DownloadUtil().isLanguagePackExisted();
            // Points the recognizer at the app's native libraries and the language data path
            // before the engine is created.
            CListenerPro.setPath(this, getApplicationInfo().nativeLibraryDir, NGFLanguageMgr.getPrilarenDataPath());
            CListenerPro engine = new CListenerPro();
            int ret = engine.create(NGFLanguageMgr.getPrilarenLanguageID(language), SAMPLE_RATE);
            Log.d(TAG, "create engine, language = " + language + ", result = " + ret);
            // On failure the engine is destroyed and mEngine stays null, so a later initialisation
            // tries again; clients get the error sound and ENGINE_IDLE.
            if (ret != CListenerPro.CListenerPro_Success) {
                engine.destroy();
                playSound(SoundEffects.SoundType.SOUND_ERROR);
                notifyEngine(SearchCompletedConstant.ENGINE_IDLE);
                return;
            }
            // The engine is kept only after a successful create.
            mEngine = engine;
            mGrammar = new GrammarManager(mEngine, this);
            mGrammar.setHandler(mHandler);
            mGrammar.setIsSupportPhone(mUserManager.isSupportPhone());
            mGrammar.resetEngine(mEngine);
            // Each set built by the reset (its 6005/6006 still queued) has started its list's query.
            mContactQueryAwaited = mHandler.hasMessages(MSG_CONTACT_SET_BUILT);
            // Both checks still see the messages queued because initEngine runs on mHandler's own
            // thread, so none of them can be handled before this point.
            mMusicQueryAwaited = mHandler.hasMessages(MSG_MUSIC_SET_BUILT);
        }
        // Cleared on every call, even for an existing engine, so ENGINE_LOAD_COMPLETED is reported
        // again; with both lists already loaded, checkEngineReady reports it at once.
        mEngineReady = false;
        // A switch reloads a vocabulary that is not built yet; a second load while the first
        // contact or music query runs would add its names twice, so the switch waits for them.
        mLaunchScenario = outside ? SCENARIO_OUTSIDE : scenarioOfLaunch(SCENARIO_DEFAULT);
        // For example, a phone launch stores scenario 8; while a first query is awaited it waits
        // in mLaunchScenario until applyVocabularyUpdates calls this again.
        switchToLaunchScenario();
        checkEngineReady();
    }

    /** Switches to the launch's scenario once no first query is running. */
    private void switchToLaunchScenario() {
        // Returning without clearing mLaunchScenario leaves the switch to the next
        // applyVocabularyUpdates.
        if (mLaunchScenario < 0 || mGrammar == null || mContactQueryAwaited || mMusicQueryAwaited) {
            return;
        }
        // No switch is made when the grammar is already in that scenario.
        if (mLaunchScenario != mGrammar.getScenario()) {
            mGrammar.switchScenario(mLaunchScenario);
        }
        // Cleared so the launch scenario is applied only once.
        mLaunchScenario = -1;
    }

    /**
     * Only the default scenario is narrowed: 8 for a phone launch, 9 for a lock-screen launch; any
     * other scenario or launch id passes through, so listen(0, ...) after a phone launch uses 8.
     */
    private int scenarioOfLaunch(int scenario) {
        if (scenario == SCENARIO_DEFAULT && mLaunchFrom == LAUNCH_FROM_PHONE) {
            return SCENARIO_CALLONLY;
        }
        if (scenario == SCENARIO_DEFAULT && mLaunchFrom == LAUNCH_FROM_LOCKSCREEN) {
            return SCENARIO_CALLNAMEONLY;
        }
        return scenario;
    }

    /**
     * Reports loading only once, until initEngine or releaseEngine clears mEngineReady; both first
     * queries must be applied and both lists loaded.
     */
    private void checkEngineReady() {
        if (!mEngineReady && mGrammar != null && !mContactQueryAwaited && !mMusicQueryAwaited
                && mGrammar.isContactLoaded() && mGrammar.isMusicLoaded()) {
            mEngineReady = true;
            notifyEngine(SearchCompletedConstant.ENGINE_LOAD_COMPLETED);
        }
    }

    /**
     * Without an engine nothing happens and no second idle report is sent.
     */
    private void releaseEngine() {
        if (mEngine == null) {
            return;
        }
        // Recognition stops before destroy because stopRecognition calls into mEngine.
        stopRecognition();
        mGrammar.release();
        mEngine.destroy();
        mEngine = null;
        mGrammar = null;
        mEngineReady = false;
        notifyEngine(SearchCompletedConstant.ENGINE_IDLE);
    }

    /**
     * GrammarManager's messages. Vocabulary changes wait while the recognizer listens, because
     * it refuses grammar edits then.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Messages still queued from a released grammar are dropped.
        if (mGrammar == null) {
            return true;
        }
        // Only the query-finished messages raise flags; any other code still runs the update and
        // readiness checks below.
        switch (msg.what) {
        case MSG_CONTACT_QUERIED:
            mContactUpdatePending = true;
            break;
        case MSG_MUSIC_QUERIED:
            mMusicUpdatePending = true;
            break;
        default:
            break;
        }
        // Updates are applied first so checkEngineReady sees the loaded lists in the same pass.
        applyVocabularyUpdates();
        checkEngineReady();
        return true;
    }

    /**
     * Also called at the end of each recognition and from abort, so updates held back during a
     * session are applied then.
     */
    private void applyVocabularyUpdates() {
        if (mRecognizing || mGrammar == null) {
            return;
        }
        if (mContactUpdatePending) {
            mContactUpdatePending = false;
            // The awaited flags clear only here, when the names are actually added, so the launch
            // scenario switch cannot load them a second time.
            mContactQueryAwaited = false;
            mGrammar.updateContactData();
        }
        if (mMusicUpdatePending) {
            mMusicUpdatePending = false;
            mMusicQueryAwaited = false;
            mGrammar.updateMusicData();
        }
        // Any waiting launch scenario switch runs after this pass's updates.
        switchToLaunchScenario();
    }

    // ------------------------------------------------------------------ recognition

    private void listen(int scenario, int timeoutMs) {
        // Without an engine the follow-up step of a prompt does nothing.
        if (mGrammar == null) {
            return;
        }
        mGrammar.switchScenario(scenarioOfLaunch(scenario));
        startRecognition(timeoutMs, false);
    }

    /**
     * Pick sessions use the OUTSIDE scenario with the list loaded as pick-list commands plus the
     * cancel and exit words, and run with mPick set so no confidence gate applies.
     */
    private void pick(String[] pickList, int timeoutMs) {
        if (mGrammar == null) {
            return;
        }
        mGrammar.switchScenario(SCENARIO_OUTSIDE);
        mGrammar.loadDynamicCmds(pickList, SpeakerConstants.SPEAKER_ACTION_PICKLIST, false);
        mGrammar.loadCancelOrExitCmds(true);
        startRecognition(timeoutMs, true);
    }

    /**
     * A start while a session runs is ignored, so a prompt follow-up that ends during a
     * recognition is dropped.
     */
    private void startRecognition(int timeoutMs, boolean pick) {
        if (mEngine == null || mRecognizing) {
            return;
        }
        mPick = pick;
        mSpeechStarted = false;
        // PRESTART is reported before the listening sound and before the engine starts.
        notifyAsr(SearchCompletedConstant.ASR_ACTION_PRESTART);
        playSound(SoundEffects.SoundType.SOUND_LISTENING);
        if (mBluetoothSco) {
            mAudioManager.startBluetoothSco();
        }
        // Each callback below keeps the number of its own session.
        final long session = ++mSessionId;
        // A timeout of 0 or less uses TIMEOUT_NO_SPEECH; pickFromWakeupCommand passes 0.
        int ret = mEngine.startRecognition(session, timeoutMs > 0 ? timeoutMs : SpeakerConstants.TIMEOUT_NO_SPEECH,
                new CListenerPro.OnRecognitionListener() {
                    @Override
                    public void onRecognitionStart(CListenerPro cListenerPro) {
                        mHandler.post(() -> {
                            // mRecognizing is set after the engine call returns, but posted
                            // runnables run later on this thread, so a start from this session
                            // finds it set.
                            if (session == mSessionId && mRecognizing) {
                                notifyAsr(SearchCompletedConstant.ASR_ACTION_START);
                            }
                        });
                    }

                    @Override
                    public void onRecordEnd(CListenerPro cListenerPro) {
                    }

                    @Override
                    public void onRecognitionEnd(CListenerPro cListenerPro, int code) {
                        mHandler.post(() -> handleRecognitionEnd(session, code));
                    }

                    @Override
                    public void onVolumeChange(CListenerPro cListenerPro, int volume) {
                        mHandler.post(() -> onVolume(session, volume));
                    }
                });
        Log.d(TAG, "startRecognition: " + ret);
        // On failure the SCO link is closed and STOP follows the PRESTART already sent.
        mRecognizing = ret == CListenerPro.CListenerPro_Success;
        if (!mRecognizing) {
            endBluetoothSco();
            notifyAsr(SearchCompletedConstant.ASR_ACTION_STOP);
        }
    }

    /**
     * With volumes 12, 38, 41, 55 the speech start is reported once, at 41, and all four volumes
     * go to the power callbacks.
     */
    private void onVolume(long session, int volume) {
        if (session != mSessionId || !mRecognizing) {
            return;
        }
        if (!mSpeechStarted && volume >= SPEECH_START_LEVEL) {
            mSpeechStarted = true;
            notifyAsr(SearchCompletedConstant.ASR_ACTION_SPEECH_START);
        }
        broadcast(mPowerCallbacks, cb -> cb.onAudioPowerUpdate(volume));
    }

    /**
     * No ASR state is reported here, so callers report their own; clearing mRecognizing first
     * makes the session's later end callback be ignored.
     */
    private void stopRecognition() {
        if (mRecognizing) {
            mRecognizing = false;
            mEngine.stopRecognition();
            endBluetoothSco();
        }
    }

    private void endBluetoothSco() {
        if (mBluetoothSco) {
            mAudioManager.stopBluetoothSco();
        }
    }

    /**
     * 0 (or an utterance without a clear end) gives the recognizer's n-best list; no speech or a
     * timeout gives the timeout state; any other code an empty result.
     */
    private void handleRecognitionEnd(long session, int code) {
        Log.d(TAG, "handleRecognitionEnd: " + code);
        // Ends from an older session, or from a session that was stopped, are ignored.
        if (session != mSessionId || !mRecognizing) {
            return;
        }
        mRecognizing = false;
        endBluetoothSco();
        notifyAsr(SearchCompletedConstant.ASR_ACTION_END);
        // No speech and timeout report the timeout state with five empty arrays.
        if (code == CListenerPro.CListenerPro_ERR_No_Uttr_Start || code == CListenerPro.CListenerPro_ERR_Time_Out) {
            playSound(SoundEffects.SoundType.SOUND_TIMEOUT);
            notifySearch(SearchCompletedConstant.SEARCH_RESULT_TIMEOUT, new SearchResult(new int[0], new int[0], new int[0], new String[0], new int[0]));
        } else {
            List<ActionResult> hits = new ArrayList<ActionResult>();
            // Any other failure code leaves hits empty, so it is reported with the error sound and
            // an empty result.
            if (code == CListenerPro.CListenerPro_Success || code == CListenerPro.CListenerPro_ERR_No_Uttr_Stop) {
                // Room for at most ten results; the engine returns how many it filled.
                CListenerPro.ResultInfo[] nbest = new CListenerPro.ResultInfo[10];
                int count = mEngine.getNBestResult(nbest);
                // The gate stays 0 for gate-free sessions, so every mapped hit passes.
                int gate = 0;
                boolean digits = false;
                for (int i = 0; i < count; i++) {
                    ActionResult hit = toActionResult(nbest[i]);
                    Log.d(TAG, "hit " + i + ": set " + nbest[i].nCommandSetId + ", " + (hit == null ? null : hit.getAction() + " '" + hit.getData()
                            + "' " + hit.getConfidence() + "/" + hit.getExtraConfidence()));
                    if (hit == null) {
                        continue;
                    }
                    boolean gated = !mPick && !mBypassGate;
                    if (i == 0 && gated) {
                        // With level 35 and a best score of 80 the gate is max(35, 55) = 55: a
                        // command at 60 passes, while a contact or number at 60 needs max(55, 70)
                        // = 70 and is dropped. With a best score of 30 the gate is 35, so the best
                        // hit itself is dropped.
                        gate = Math.max(mConfidenceLevel, hit.getConfidence() - CONFIDENCE_MARGIN);
                    }
                    boolean digit = nbest[i].nCommandSetId == CListenerPro.CListenerPro_COMMAND_SET_DIGIT;
                    boolean dial = digit || nbest[i].nCommandSetId == GrammarManager.ID_COMMAND_SET_CONTACT;
                    // The digit strings after the best are other readings of the same spoken number.
                    if (hit.getConfidence() >= (dial && gated ? Math.max(gate, DIAL_CONFIDENCE_LEVEL) : gate) && !(digit && digits)) {
                        hits.add(hit);
                        // This is set only when a digit string is kept, so a rejected first
                        // reading still lets a later one through.
                        digits |= digit;
                    }
                }
            }
            // The state follows the best hit that was kept.
            int state = resultState(hits);
            // No hits gives the error sound, a yes gives the confirm sound, and anything else
            // gives the complete sound.
            playSound(hits.isEmpty() ? SoundEffects.SoundType.SOUND_ERROR
                    : state == SearchCompletedConstant.SEARCH_RESULT_YES ? SoundEffects.SoundType.SOUND_CONFIRM
                    : SoundEffects.SoundType.SOUND_COMPLETE);
            notifySearch(state, toSearchResult(hits));
        }
        // STOP follows both the timeout and the result path.
        notifyAsr(SearchCompletedConstant.ASR_ACTION_STOP);
        // The recognizer is idle now, so vocabulary updates held back during the session are
        // applied.
        applyVocabularyUpdates();
    }

    /**
     * One hit as the UI reads it: the action (1 call, 2 play, 7 check message, 8 navigate, 9 help,
     * 20 web search, 90-95 the common words, 94 an item of a pick list), the spoken data and its
     * category (0 number, 1 contact, 2 song, 3 artist, 4 album, 5 playlist).
     */
    private ActionResult toActionResult(CListenerPro.ResultInfo info) {
        // Both scores are copied before the command set decides the rest; an unknown set returns
        // null and handleRecognitionEnd skips it.
        ActionResult hit = new ActionResult();
        hit.setConfidence(info.nConfidenceWGScore);
        hit.setExtraConfidence(info.nConfidenceWSScore);
        // Dynamic music commands return as play hits; a pick-list item keeps its spoken text, and
        // the other single commands carry only their id as action with category 1.
        if (info.nCommandSetId == CListenerPro.CListenerPro_COMMAND_SET_SINGLE) {
            int id = info.nSingleCommandId;
            switch (id) {
            case GrammarManager.ID_DYNAMIC_ALBUM:
                return music(hit, info.sSingleCommand, 4);
            case GrammarManager.ID_DYNAMIC_ARTIST:
                return music(hit, info.sSingleCommand, 3);
            case GrammarManager.ID_DYNAMIC_SONG:
                return music(hit, info.sSingleCommand, 2);
            case GrammarManager.ID_DYNAMIC_PLAYLIST:
                return music(hit, info.sSingleCommand, 5);
            case SpeakerConstants.SPEAKER_ACTION_PICKLIST:
                hit.setData(info.sSingleCommand);
                break;
            default:
                break;
            }
            hit.setAction(id);
            hit.setCategory(1);
        } else if (info.nCommandSetId == CListenerPro.CListenerPro_COMMAND_SET_DIGIT) {
            hit.setAction(1);
            hit.setData(toDigits(info.sDigit));
            hit.setCategory(0);
        } else if (info.nCommandSetId == GrammarManager.ID_COMMAND_SET_CONTACT) {
            hit.setAction(1);
            hit.setData(fullName(info));
            hit.setCategory(1);
        } else if (info.nCommandSetId == GrammarManager.ID_COMMAND_SET_MUSIC) {
            int id = info.nDataCommandId;
            return music(hit, fullName(info), id > GrammarManager.ID_SONG_TYPE_BASE ? 2
                    : id > GrammarManager.ID_ARTIST_TYPE_BASE ? 3 : id > GrammarManager.ID_ALBUM_TYPE_BASE ? 4 : 5);
        } else {
            return null;
        }
        return hit;
    }

    /** A name may be said in part ("John"); the screens look up the whole name. */
    private static String fullName(CListenerPro.ResultInfo info) {
        return info.sDataRecognitionResult != null ? info.sDataRecognitionResult : info.sDataCommand;
    }

    /** The recognizer names the digits as words, "five;five;one". */
    private static final List<String> DIGIT_WORDS = java.util.Arrays.asList(
            "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine");

    /**
     * "five;Five;one" gives "551"; a word that is not a digit name is kept, trimmed, so "five;oh"
     * gives "5oh".
     */
    private static String toDigits(String words) {
        StringBuilder digits = new StringBuilder();
        for (String word : words.split(";")) {
            int digit = DIGIT_WORDS.indexOf(word.trim().toLowerCase(Locale.US));
            digits.append(digit >= 0 ? String.valueOf(digit) : word.trim());
        }
        return digits.toString();
    }

    /**
     * Sets the play action on the given hit, which keeps the confidences it already has.
     */
    private ActionResult music(ActionResult hit, String name, int category) {
        hit.setAction(2);
        hit.setData(name);
        hit.setCategory(category);
        return hit;
    }

    /**
     * The best hit decides: the common words have their own states, a pick list answers with
     * state 3, the scenarios an overlay asked for (2-7) with state 2, the main page with state 1.
     */
    private int resultState(List<ActionResult> hits) {
        // An empty list is treated as action 0.
        int action = hits.isEmpty() ? 0 : hits.get(0).getAction();
        switch (action) {
        case SpeakerConstants.SPEAKER_ACTION_YES:
            return SearchCompletedConstant.SEARCH_RESULT_YES;
        case SpeakerConstants.SPEAKER_ACTION_NO:
            return SearchCompletedConstant.SEARCH_RESULT_NO;
        case SpeakerConstants.SPEAKER_ACTION_CANCEL:
            return SearchCompletedConstant.SEARCH_RESULT_CANCEL;
        case SpeakerConstants.SPEAKER_ACTION_EXIT:
            return SearchCompletedConstant.SEARCH_RESULT_EXIT;
        case SpeakerConstants.SPEAKER_ACTION_MORE:
            return SearchCompletedConstant.SEARCH_RESULT_MORE;
        default:
            break;
        }
        // A pick session answers with the pick-list state for anything but the common words.
        if (mPick) {
            return SearchCompletedConstant.SEARCH_RESULT_PICKLISK;
        }
        int scenario = mGrammar.getScenario();
        // Scenario 7 gives the scenario state; 8, 9 and 10 give the default state.
        return scenario > SCENARIO_COMMONONLY && scenario <= SCENARIO_MUSICONLY
                ? SearchCompletedConstant.SEARCH_RESULT_SCENARIO : SearchCompletedConstant.SEARCH_RESULT_DEFAULT;
    }

    /**
     * Builds parallel arrays with one index per hit, in the kept order, best first.
     */
    private SearchResult toSearchResult(List<ActionResult> hits) {
        int n = hits.size();
        int[] action = new int[n];
        int[] confidence = new int[n];
        int[] extraConfidence = new int[n];
        String[] data = new String[n];
        int[] category = new int[n];
        for (int i = 0; i < n; i++) {
            ActionResult hit = hits.get(i);
            action[i] = hit.getAction();
            confidence[i] = hit.getConfidence();
            extraConfidence[i] = hit.getExtraConfidence();
            data[i] = hit.getData();
            category[i] = hit.getCategory();
        }
        return new SearchResult(action, confidence, extraConfidence, data, category);
    }

    // ------------------------------------------------------------------ speech output

    private void onTtsInit(int status) {
        // After this, mTtsReady is never null again, so speakText no longer adds to the backlog.
        mTtsReady = status == TextToSpeech.SUCCESS;
        notifyTts(mTtsReady ? SpeechRespState.TTS_STATE_INIT_SUCCESSFUL : SpeechRespState.TTS_STATE_INIT_FAILED);
        // Waiting texts are replayed in order; after a failed set-up each one ends at once through
        // speakText.
        for (Runnable text : mTtsBacklog) {
            text.run();
        }
        mTtsBacklog.clear();
    }

    /**
     * Plays one prompt, then runs next (listen, pick) if given. Text goes to TextToSpeech, PCM
     * data to an AudioTrack; a prompt that can't be played ends at once.
     */
    private void speak(PromptRequest prompt, Runnable next) {
        // Every prompt gets a new id, even when nothing waits on it.
        String id = "prompt" + (++mUtteranceCount);
        // Only prompts with a follow-up step are kept in mAfterSpeech.
        if (next != null) {
            mAfterSpeech.put(id, next);
        }
        // Integer.MIN_VALUE keeps the current stream; a new stream is reported before the prompt
        // plays.
        if (prompt.getTtsStreamType() != Integer.MIN_VALUE && prompt.getTtsStreamType() != mStreamType) {
            mStreamType = prompt.getTtsStreamType();
            notifyStreamType();
        }
        switch (prompt.getType()) {
        case PromptRequest.PROMPT_TYPE_TTS:
        case PromptRequest.PROMPT_TYPE_NETWORK_TTS:
            speakText(prompt.getText(), id);
            break;
        case PromptRequest.PROMPT_TYPE_ID:
            speakText(getString(prompt.getId()), id);
            break;
        case PromptRequest.PROMPT_TYPE_DATA:
            playPcm(prompt, id);
            break;
        // An unknown type ends at once, so its follow-up still runs.
        default:
            onSpeechDone(id);
            break;
        }
    }

    /**
     * Text asked for before set-up is stored and replayed by onTtsInit.
     */
    private void speakText(String text, String id) {
        if (mTtsReady == null && text != null) {
            mTtsBacklog.add(() -> speakText(text, id));
            return;
        }
        // text == null is checked first, so a null text while set-up is pending never unboxes a
        // null mTtsReady; blank text or a failed set-up ends the prompt at once.
        if (text == null || text.trim().isEmpty() || !mTtsReady) {
            onSpeechDone(id);
            return;
        }
        Bundle params = new Bundle();
        // Stream and volume are given per utterance, so later changes apply from the next prompt.
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, mStreamType);
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, mMuted ? 0f : 1f);
        // QUEUE_ADD plays prompts one after another instead of cutting off the current one.
        mTts.speak(text, TextToSpeech.QUEUE_ADD, params, id);
    }

    /**
     * PCM prompts (8 or 16 kHz, 16-bit mono); AMR and Speex data have no decoder here and end at
     * once.
     */
    private void playPcm(PromptRequest prompt, String id) {
        // The end is timed from the data length because no completion callback is used for the
        // track.
        int format = prompt.getDataFormat();
        byte[] data = prompt.getData();
        if ((format != PromptRequest.PROMPT_DATA_PCM_8K && format != PromptRequest.PROMPT_DATA_PCM_16K) || data == null) {
            Log.w(TAG, "playPcm: format " + format + " is not played");
            onSpeechDone(id);
            return;
        }
        int rate = format == PromptRequest.PROMPT_DATA_PCM_8K ? 8000 : 16000;
        // MODE_STATIC needs the whole prompt in the buffer, so the buffer is at least the data
        // length.
        mPcmPrompt = new AudioTrack(mStreamType, rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(data.length, AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)),
                AudioTrack.MODE_STATIC);
        mPcmPrompt.write(data, 0, data.length);
        mPcmPrompt.setVolume(mMuted ? 0f : 1f);
        notifyTts(SpeechRespState.TTS_STATE_PLAY_START);
        // The track is kept locally because a newer prompt may replace mPcmPrompt before this
        // timer fires.
        final AudioTrack track = mPcmPrompt;
        mPcmPrompt.play();
        // Two bytes per sample: 32000 bytes at 16 kHz end after 32000 * 1000 / 32000 = 1000 ms.
        mHandler.postDelayed(() -> {
            // The field is cleared only if no newer track has replaced it.
            if (mPcmPrompt == track) {
                mPcmPrompt = null;
            }
            track.release();
            // stopSpeech does not cancel this timer; since it has emptied mAfterSpeech, the timer
            // then only reports completion.
            onSpeechDone(id);
        }, data.length * 1000L / (rate * 2));
    }

    private void onSpeechDone(String id) {
        // Removing the entry lets each follow-up run only once; completion is reported before the
        // follow-up starts listening.
        Runnable next = mAfterSpeech.remove(id);
        notifyTts(SpeechRespState.TTS_STATE_PLAY_COMPLETED);
        if (next != null) {
            next.run();
        }
    }

    private void stopSpeech() {
        // Follow-ups are cleared first so stopped prompts never start a recognition.
        mAfterSpeech.clear();
        mTtsBacklog.clear();
        mTts.stop();
        if (mPcmPrompt != null) {
            mPcmPrompt.release();
            mPcmPrompt = null;
        }
    }

    private void playSound(int sound) {
        if (mNotificationSound) {
            mSoundEffects.play(sound, false);
        }
    }

    // ------------------------------------------------------------------ callbacks

    private interface Call<T> {
        void to(T callback) throws RemoteException;
    }

    /** Makes one call on every registered callback of the list. */
    private static <T extends IInterface> void broadcast(RemoteCallbackList<T> callbacks, Call<T> call) {
        final int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                call.to(callbacks.getBroadcastItem(i));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    private void notifyEngine(int status) {
        broadcast(mSearchCallbacks, cb -> cb.onEngineStatusNotification(status));
    }

    private void notifyAsr(int status) {
        broadcast(mSearchCallbacks, cb -> cb.onAsrStatusNotification(status));
    }

    /**
     * The log shows the state and the hit count, taken from the length of the action array.
     */
    private void notifySearch(int state, SearchResult result) {
        Log.d(TAG, "notifySearch: state = " + state + ", hits = " + result.getAction().length);
        broadcast(mSearchCallbacks, cb -> cb.onSearchCompleted(state, result));
    }

    private void notifyTts(int state) {
        broadcast(mSpeechCallbacks, cb -> cb.onTTSStatusNotification(state));
    }

    private void notifyStreamType() {
        broadcast(mSpeechCallbacks, cb -> cb.onTTSAudioStreamTypeChanged(mStreamType));
    }

    // ------------------------------------------------------------------ binder

    /**
     * Every call is carried out on the main thread, in the order the calls came in.
     */
    private final INGFService.Stub mBinder = new INGFService.Stub() {
        @Override
        public void initalizeEngine(int launchFrom) {
            mHandler.post(() -> initEngine(launchFrom, false));
        }

        @Override
        public void finalizeEngine() {
            mHandler.post(() -> releaseEngine());
        }

        @Override
        public boolean isEngineInitalized() {
            // Read directly on the binder thread, without posting.
            return mEngineReady;
        }

        @Override
        public void initalizeEngineOutSide() {
            // Launch id 0 with the OUTSIDE scenario, so scenarioOfLaunch narrows nothing.
            mHandler.post(() -> initEngine(0, true));
        }

        @Override
        public void finalizeEngineOutSide() {
            mHandler.post(() -> releaseEngine());
        }

        /**
         * The main page's listening: the page's own 10 s countdown ends it without speech, so the
         * recognizer's limit lies beyond that countdown.
         */
        @Override
        public void startReg() {
            mHandler.post(() -> startRecognition(2 * SpeakerConstants.TIMEOUT_NO_SPEECH, false));
        }

        @Override
        public void abort() {
            // Stops speech, then recognition, reports cancel and idle, and applies held-back
            // updates; the engine itself stays loaded.
            mHandler.post(() -> {
                stopSpeech();
                stopRecognition();
                notifyAsr(SearchCompletedConstant.ASR_ACTION_CANCEL);
                notifyEngine(SearchCompletedConstant.ENGINE_IDLE);
                applyVocabularyUpdates();
            });
        }

        @Override
        public void playPrompt(PromptRequest prompt) {
            // A prompt with no follow-up step.
            mHandler.post(() -> speak(prompt, null));
        }

        @Override
        public void playSpeech(String text) {
            mHandler.post(() -> speak(PromptRequest.newFromTts(text), null));
        }

        @Override
        public void ttsWitchScenario(String text, int scenario, int timeoutMs) {
            // When the text ends, listen switches to the scenario and starts a recognition with
            // the given timeout.
            mHandler.post(() -> speak(PromptRequest.newFromTts(text), () -> listen(scenario, timeoutMs)));
        }

        @Override
        public void pickFromList(String text, String[] pickList, int timeoutMs) {
            // The request is built on the binder thread with the stream type current at the call;
            // its speech and list are used once the post runs.
            PickRequest request = new PickRequest(text, pickList, mStreamType);
            mHandler.post(() -> speak(PromptRequest.newFromTts(request.getSpeech()),
                    () -> pick(request.getPickList(), timeoutMs)));
        }

        @Override
        public void pickFromListbyPromptOutSide(PromptRequest prompt, String[] pickList, int timeoutMs) {
            mHandler.post(() -> speak(prompt, () -> pick(pickList, timeoutMs)));
        }

        @Override
        public void pickFromWakeupCommand(String[] commands) {
            // No prompt is played; a timeout of 0 uses the default.
            mHandler.post(() -> pick(commands, 0));
        }

        @Override
        public void setEnableNotificationSound(boolean enabled) {
            // This setter and the ones below take effect at once on the binder thread, without
            // posting.
            mNotificationSound = enabled;
        }

        @Override
        public void setDefaultRetryEnabled(boolean enabled) {
            // Retries are the client's: VsapiClient's caller asks again itself.
            Log.d(TAG, "setDefaultRetryEnabled: " + enabled);
        }

        @Override
        public void setConfidenceLevel(int level) {
            mConfidenceLevel = level;
        }

        @Override
        public void setByPassingGateConfidence(boolean bypass) {
            mBypassGate = bypass;
        }

        @Override
        public void setDefaultBluetoothScoEnabled(boolean enabled) {
            mBluetoothSco = enabled;
        }

        @Override
        public void setCheckVersionEnabled(boolean enabled) {
            // Only logged; no version check is made here.
            Log.d(TAG, "setCheckVersionEnabled: " + enabled);
        }

        @Override
        public void muteTTS(boolean muted) {
            mMuted = muted;
        }

        @Override
        public int getTTSAudioStreamType() {
            return mStreamType;
        }

        @Override
        public boolean isIFlyEngine() {
            return NGFService.isIFlyEngine();
        }

        @Override
        public void regSearchCompletedCallback(INGFSearchResultCallback cb) {
            // Callbacks registered during a broadcast are first reached by the next broadcast.
            mSearchCallbacks.register(cb);
        }

        @Override
        public void unregSearchCompletedCallback(INGFSearchResultCallback cb) {
            mSearchCallbacks.unregister(cb);
        }

        @Override
        public void regSpeechRespStateCallback(ISpeechRespStateCallback cb) {
            mSpeechCallbacks.register(cb);
        }

        @Override
        public void unregSpeechRespStateCallback(ISpeechRespStateCallback cb) {
            mSpeechCallbacks.unregister(cb);
        }

        @Override
        public void regIAudioPowerCallback(IAudioPowerCallback cb) {
            mPowerCallbacks.register(cb);
        }

        @Override
        public void unregIAudioPowerCallback(IAudioPowerCallback cb) {
            mPowerCallbacks.unregister(cb);
        }
    };
}
