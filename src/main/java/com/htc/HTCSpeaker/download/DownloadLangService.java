/*
 * Runs a queue of language-pack download requests one at a time. Each start intent is appended to
 * an in-memory queue that is mirrored to preferences, so a restarted service can resume the task
 * at its head. For the head task it first makes sure a version table less than a day old is
 * available, takes the newest version it lists, builds the package URL and enqueues the file with
 * the system DownloadManager. Progress is followed both by a 2 s polling chain on the handler and
 * by the DownloadManager completion broadcast. A finished zip is handed to UnzipService, whose
 * result returns through a ResultReceiver. Each outcome is written to the state preference, sent
 * to the caller's ResultReceiver and broadcast once, and then the next queued task starts or the
 * service stops.
 */
package com.htc.HTCSpeaker.download;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;

import com.htc.HTCSpeaker.Logger;
import com.htc.HTCSpeaker.overlayui.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Started-only service whose work runs on the main thread through mHandler. The fields below
 * describe the task at the queue head, and onHandleDownload overwrites them for each task.
 */
public class DownloadLangService extends Service {
    private static final String TAG = "DownloadLangService";

    private static final int MSG_DOWNLOAD_LANGPACK = 101;
    private static final int MSG_CHECK_DOWNLOAD_STATUS = 102;
    private static final int MSG_WAIT_FOR_UPDATING_VERSION_TABLE = 103;
    /**
     * Shared poll interval for download status checks and version-table waits. With
     * MAX_CHECKING_COUNT of 600, the download limit is 600 × 2 s = 1200 s.
     */
    private static final int DL_STATUS_CHECK_TIME = 2*1000;  // 2s
    private static final int MAX_CHECKING_COUNT = 600; // total 20 min for checking
    /**
     * Set by updateDownloadStatus when a task ends and reset by onHandleDownload. Once it is true,
     * checkDownloadStatus stops rescheduling itself.
     */
    private boolean success = false;
    /**
     * DownloadManager id of the current download, or -1 when none is tracked. Completion and click
     * broadcasts are matched against it.
     */
    private long downloadReference = -1;
    private DownloadManager downloadManager;
    private DownloadReceiver downloadReceiver;
    private ResultReceiver receiver;
    private String destPath;
    private String dataRoot;
    /**
     * Folder under the external public storage root, "download/" plus dataRoot. makeDir creates
     * it, and DownloadReceiver rebuilds the same path to find the finished zip.
     */
    private String dlFileDestPath;
    private String langSubDir;
    /**
     * Static, like language_display, so its value outlives a single instance within the process.
     * onHandleDownload and restoreTaskQueue overwrite it per task.
     */
    private static String language;
    private String version;
    /**
     * nLanguage and group choose the version-table lookup in getVersion; a group above 0 selects
     * the grouped query.
     */
    private int nLanguage;
    private int group;
    /**
     * Numeric form of version, used to compare against the table's newest version and stored as
     * "version" in the task preferences.
     */
    private float fVersion;
    private String file_name;
    private String spName;
    /**
     * Extension appended to the file name and URL; it defaults to ".zip" when the intent carries
     * none.
     */
    private String file_format;

    /**
     * Refreshed from the default locale on every start. It is shown in notification titles and
     * passed to the delete dialog.
     */
    private static String language_display;
    private DownloadUtil mDownloadUtil;


    // download status
    private final int DOWNLOAD_SUCCESS = 0;
    /**
     * These codes, together with DOWNLOAD_SUCCESS (0), serve as the ResultReceiver result code,
     * the stored "state" preference and the broadcast status. Progress and failure states are all
     * negative.
     */
    private final int DOWNLOAD_INIT = -1;
    private final int DOWNLOAD_USER_DELETE = -2;
    private final int DOWNLOAD_PAUSE = -3;
    private final int DOWNLOAD_PENDING = -4;
    private final int DOWNLOAD_RUNNING = -5;
    private final int DOWNLOAD_FAILED = -6;
    private final int DOWNLOAD_UNKNOWN = -7;
    private final int UNZIP_RUNNING = -8;
    private final int UNZIP_FILE_NOT_FOUND = -9;
    private final int UNZIP_EXCEPTION = -10;
    private final int UNZIP_RENAME_FAIL = -11;
    private final int LANGUAGE_SETTING_ERROR = -12;

    /**
     * Decremented once per poll in checkDownloadStatus; when it reaches 0, the task ends as
     * DOWNLOAD_UNKNOWN.
     */
    private int mTotalCheckingCount = MAX_CHECKING_COUNT; // re-init every download task

    // define task queue
    private ArrayList<Intent> mTaskQueue = new ArrayList();
    /**
     * False until an onStartCommand call runs to its end. It keeps later calls from repeating the
     * resume check against DownloadManager.
     */
    private boolean mIsServiceRunning = false;
    /**
     * Set when onStartCommand finds an earlier task ahead of the new intent, or a restored queue
     * on a null-intent restart.
     */
    private boolean mIsNeedResuming = false;
    /**
     * Reset per task in onHandleDownload; sendDownloadComplete uses it to send a single broadcast
     * per task.
     */
    private boolean mIsSendDownloadComplete = false;
    /**
     * Number of UnzipService jobs started whose results have not yet arrived. While it is above 0,
     * checkDownloadTaskQueueItem does not stop the service.
     */
    private int mUnzipCount = 0;
    /**
     * Retry budget for the version-table wait: 5 polls × 2 s, about 10 s, reset by getVersion each
     * time it starts a refresh.
     */
    private int mUpdateVTRetryCount = 5;

    /**
     * Holds the service only weakly, so delayed messages still queued do not keep a destroyed
     * service reachable. A message that arrives after the service is gone is dropped.
     */
    private static class MsgHandler extends Handler {
        WeakReference<DownloadLangService> mService;

        MsgHandler(DownloadLangService service) {
            mService = new WeakReference<DownloadLangService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadLangService service = mService.get();

            if (service != null) {
                // Each message maps to one step: start the queue head, poll the current download,
                // or check whether the version table has finished updating.
                switch (msg.what) {
                    case MSG_DOWNLOAD_LANGPACK: {
                        Intent startInent = (Intent) msg.obj;
                        service.onHandleDownload(startInent);
                        break;
                    }
                    case MSG_CHECK_DOWNLOAD_STATUS: {
                        service.checkDownloadStatus();
                        break;
                    }
                    case MSG_WAIT_FOR_UPDATING_VERSION_TABLE: {
                        service.checkVersionTableStatus();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Created during construction on the main thread, so all handler messages run on the same
     * thread as the registered receivers and never interleave with them.
     */
    private final MsgHandler mHandler = new MsgHandler(this);

    /**
     * Returning null means clients cannot bind; work arrives only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        // Reloads the saved queue and the head task's fields before any onStartCommand, so a
        // sticky restart with a null intent has something to resume.
        restoreTaskQueue();
        super.onCreate();
    }

    /**
     * Queues the intent, or resumes after a restart, and returns START_STICKY except when there is
     * nothing left to do.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand+++" + (intent!=null));

        // Read on each start so notification titles follow the current device language.
        language_display = Locale.getDefault().getDisplayLanguage();
        /* We are going to use START_STICKY mode; if the service is restarted with a null intent,
            it resumes from the restored task queue. */
        int rets = START_STICKY;

        if (intent!= null) {
            // insert intent into task queue
            mTaskQueue.add(intent);
            saveTaskQueue();

            // A size of 1 means the queue was empty before this intent, so nothing else is running
            // and the task can start at once. Otherwise an earlier task holds the head, and this
            // one waits until checkDownloadTaskQueueItem reaches it.
            if (mTaskQueue.size() ==1) {
                // download manager will check network available, download permission...etc
                // so we can trigger download immediatetly
                Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_LANGPACK, mTaskQueue.get(0));
                mHandler.sendMessage(msg);
            } else {
                Log.d(TAG, "Service is restarted? Case 1: resume previous donwload first");
                mIsNeedResuming = true;
            }
        } else {
            // A null intent means a sticky restart; with nothing restored, there is nothing to
            // resume.
            if (mTaskQueue.isEmpty()) {
                Log.d(TAG, "Service is restarted in unexpected situation...stop service");
                stopSelf();
                return START_NOT_STICKY;

            } else {
                Log.d(TAG, "Service is restarted? Case 2: resume previous donwload first");
                mIsNeedResuming = true;
            }
        }

        Log.d(TAG, "TaskQueue size = " + mTaskQueue.size() + ", IsNeedResuming = " + mIsNeedResuming + ", IsServiceRunning = " + mIsServiceRunning);

        // after restart service we need to check whether the previous task is finished
        // use 'mIsServiceRunning' to eliminate unnecessary checking
        if (mIsNeedResuming && !mIsServiceRunning){
            if (downloadManager == null) {
                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            }

            // Looks up the download id restored from preferences. If DownloadManager still has the
            // record, polling and the receivers are re-armed instead of starting a new download.
            Query query = new Query();
            query.setFilterById(downloadReference);

            Cursor cursor = null;
            try {
                cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    Log.d(TAG, "Download Manager find item: refId = " + downloadReference);
                    // Clearing any pending poll first keeps a single polling chain.
                    mHandler.removeMessages(MSG_CHECK_DOWNLOAD_STATUS);
                    mHandler.sendEmptyMessage(MSG_CHECK_DOWNLOAD_STATUS);

                    if (downloadReceiver == null) {
                        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        IntentFilter intentFilter2 = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
                        downloadReceiver = new DownloadReceiver();
                        registerReceiver(downloadReceiver, intentFilter);
                        registerReceiver(downloadReceiver, intentFilter2);
                    }

                    cursor.close();

                } else {
                    // The record is gone, so the restored head task is treated as deleted by the
                    // user and dropped before the next task starts.
                    Log.e(TAG, "Download Manager does not find item: refId = " + downloadReference);
                    if (cursor != null) {
                        cursor.close();
                    }

                    // remove item from task queue
                    removeTaskQueueFirstItem();

                    // something wrong
                    updateDownloadStatus(false, DOWNLOAD_USER_DELETE);

                    // check the task queue and download immediately, if needed
                    if (mTaskQueue.isEmpty()) {
                        Log.d(TAG, "No further download task in queue...stop service");
                        stopSelf();
                        return START_NOT_STICKY;
                    } else {
                        Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_LANGPACK, mTaskQueue.get(0));
                        mHandler.sendMessage(msg);
                    }
                }
             } catch (Exception e) {
                // A failing query is handled the same way as a missing record.
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }

                // remove item from task queue
                removeTaskQueueFirstItem();

                // something wrong
                updateDownloadStatus(false, DOWNLOAD_USER_DELETE);

                // check the task queue and download immediately, if needed
                if (mTaskQueue.isEmpty()) {
                    Log.d(TAG, "No further download task in queue...stop service");
                    stopSelf();
                    return START_NOT_STICKY;
                } else {
                    Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_LANGPACK, mTaskQueue.get(0));
                    mHandler.sendMessage(msg);
                }
            }
        }

        // Set only on paths that keep the service alive, after any resume check has run.
        mIsServiceRunning = true;

        return rets;
    }

    /**
     * Rewrites the whole stored queue from mTaskQueue; putStringSet replaces the previous set, so
     * removed tasks disappear from it. For example, two queued intents are stored as "0:" plus the
     * first intent's URI and "1:" plus the second's. apply writes in the background.
     */
    private void saveTaskQueue() {
        SharedPreferences sharedPreferences = getSharedPreferences("LangPack", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();

        Set<String> set = new LinkedHashSet();
        for (int i = 0; i < mTaskQueue.size(); i++) {
            // Add is_download flag to each language
            editor.putBoolean(mTaskQueue.get(i).getStringExtra("lang")+"_isDl", true);
            set.add(i + ":" + mTaskQueue.get(i).toUri(0));  // convert intent to string set url, led by its place in the queue
        }

        // save string set to sharepreference
        editor.putStringSet("TaskQueue", set);
        editor.apply();
    }

    // to check everytime restart when taskqueue is not empty
    private boolean restoreTaskQueue() {
        // Rebuilds mTaskQueue from the LangPack preferences and loads the head task's fields. It
        // returns true when a stored queue was found.
        SharedPreferences sharedPreferences = getSharedPreferences("LangPack", Context.MODE_MULTI_PROCESS);
        Set<String> set = sharedPreferences.getStringSet("TaskQueue", new LinkedHashSet());

        boolean ret = false;

        if (!set.isEmpty()) {
            ret = true;
            // The stored set keeps no order, so each entry is put back at the place it leads with.
            String[] queue = new String[set.size()];
            Iterator it = set.iterator();
            while (it.hasNext()) {
                String str = (String)it.next();
                // Only the first colon splits the entry, because the URI text may contain colons
                // of its own. For example, "1:abc" gives place 1, so queue[1] = "abc".
                int place = str.indexOf(':');
                queue[Integer.parseInt(str.substring(0, place))] = str.substring(place + 1);
            }
            for (String str : queue) {
                Intent item;
                // An entry that fails to parse is skipped, so later tasks move up one place in
                // mTaskQueue.
                try {
                    item = Intent.parseUri(str, 0);
                    mTaskQueue.add(item);
                } catch (URISyntaxException e) {
                    Log.e(TAG, "Intent parse error");
                    e.printStackTrace();
                }
            }

            // Expects at least one entry to have parsed, since get(0) is read directly.
            Intent dlPara = mTaskQueue.get(0); // first task

            destPath = dlPara.getStringExtra("destPath");
            dataRoot = dlPara.getStringExtra("dataRoot");
            langSubDir = dlPara.getStringExtra("langSubDir");
            language = dlPara.getStringExtra("lang");
            version = dlPara.getStringExtra("version");
            // Converted to the underscore form that onHandleDownload uses, for example "1.5"
            // becomes "1_5", so it matches the running download's file name.
            version = version.replace(".", "_");
            receiver = (ResultReceiver) dlPara.getParcelableExtra("receiver");
            spName = dlPara.getStringExtra("spName");
            file_format = dlPara.getStringExtra("fileFormat");
            if (file_format == null) {
                file_format = ".zip";
            }
            // onStartCommand queries DownloadManager with this id to decide whether the download
            // survived the restart.
            downloadReference = sharedPreferences.getLong("refID", -1);
        }
        Log.d(TAG, "restoreTaskQueue = " + ret);
        return ret;
    }

    /**
     * Logs every queued task's extras, adding the same trailing slash to serverPath that
     * onHandleDownload adds.
     */
    private void logTaskQueue() {
        Intent dlPara;
        String serverPath;

        for (int i = 0; i < mTaskQueue.size(); i++) {
            dlPara = mTaskQueue.get(i);
            serverPath = dlPara.getStringExtra("serverPath");
            serverPath = serverPath + "/";

            String itemDestPath = dlPara.getStringExtra("destPath");
            String itemDataRoot = dlPara.getStringExtra("dataRoot");
            String itemLangSubDir = dlPara.getStringExtra("langSubDir");
            String itemLanguage = dlPara.getStringExtra("lang");
            String itemVersion = dlPara.getStringExtra("version");
            ResultReceiver itemReceiver = (ResultReceiver) dlPara.getParcelableExtra("receiver");
            String itemSpName = dlPara.getStringExtra("spName");
            String itemFileFormat = dlPara.getStringExtra("fileFormat");

            Logger.d(TAG,"serverPath= " + serverPath);
            Logger.d(TAG,"destPath = " + itemDestPath);
            Logger.d(TAG,"dataRoot = " + itemDataRoot);
            Logger.d(TAG,"langSubDir = " + itemLangSubDir);
            Log.d(TAG,"language = " + itemLanguage);
            Log.d(TAG,"version = " + itemVersion);
            Logger.d(TAG,"receiver = " + itemReceiver);
            Logger.d(TAG,"spName = " + itemSpName);
            Logger.d(TAG,"file_format = " + itemFileFormat);
        }
    }

    /**
     * Records a freshly enqueued download in the task's own preferences file, spName. It must run
     * after enqueue, so downloadReference already holds the new id while the stored refID still
     * names the previous download, which is then removed.
     */
    private void spSaveStatusFull(){
        // use sharedpreferences to restore
        SharedPreferences sharedPreferences = this.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);

        if (sharedPreferences != null) {
            // remove the old download (if any) to avoid keeping a duplicate download file.
            long old_refID = sharedPreferences.getLong("refID", -1);
            if (old_refID != -1 && downloadManager != null){
                downloadManager.remove(old_refID);
            }

            // version is already in underscore form here, for example "1_5", stored next to its
            // float value 1.5. dlStartTime marks when this download was handed to DownloadManager.
            long start_time_ms = System.currentTimeMillis();
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(language+"_isDl", true);
            editor.putInt("state", DOWNLOAD_INIT);   // processing
            editor.putLong("refID", downloadReference);
            editor.putFloat("version", fVersion);
            editor.putString("sVersion", version);
            editor.putString("dlFileDestPath", dlFileDestPath);
            editor.putLong("dlStartTime", start_time_ms);

            editor.apply();
        }
    }

    /**
     * Writes the current language's download flag and the state code. When dl is false, refID is
     * cleared to -1, so a later spSaveStatusFull finds no old download to remove.
     */
    private void spSaveStatus(boolean dl, int status) {
        // use sharedpreferences to restore
        SharedPreferences sharedPreferences = this.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);

        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(language+"_isDl", dl);
            editor.putInt("state", status);
            if (dl == false) {
                editor.putLong("refID", -1);
            }
            editor.apply();
        }
    }

    /**
     * Returns the newest version from the local table, or -1 while the table is being updated or
     * when it is stale. For example, with no recorded update time, prev is 0, so the gap far
     * exceeds 86,400,000 ms (one day) and a refresh starts. A negative gap caused by a clock set
     * back also counts as stale.
     */
    private float getVersion (String serverPath, String destPath, String spName) {
        float ret = -1;
        // use sharedpreferences to restore
        SharedPreferences sharedPreferences = this.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
        boolean isUpdatingVersionTable = sharedPreferences.getBoolean("isUpdatingVersion", false);
        long prev_time_ms = sharedPreferences.getLong("versionUpdateTime", 0);
        long curr_time_ms = System.currentTimeMillis();

        if (isUpdatingVersionTable == false) {
            // check version table is valid for one day ?
            if ((curr_time_ms - prev_time_ms) > (24 * 60 * 60 * 1000) || (curr_time_ms - prev_time_ms) < 0) {
                Log.d(TAG,"Version table is overdue, update it first...");

                if (mDownloadUtil == null) {
                    mDownloadUtil = new DownloadUtil();
                }
                // at this time, we only update the version table (->IsUpdatingVersionTable = true) , download will do later
                mDownloadUtil.getNewestVersionFromServer (this);
                // Gives onHandleDownload five 2 s waits for the refresh that was just started.
                mUpdateVTRetryCount = 5;

            } else {
                Log.d(TAG, "curr_time="+curr_time_ms+", prev_time="+prev_time_ms);
                // version table is still valid, search it in DB
                if (group > 0) {
                    ret = DownloadUtil.getNewestVersion(this, nLanguage, group); // from DB
                } else {
                    ret = DownloadUtil.getNewestVersion(this, nLanguage); // from DB
                }
            }
        }

        return ret;
    }

    /**
     * Handles the queue head. It resets per-task state, reads the task's extras, resolves the
     * version and enqueues the download, or defers to checkVersionTableStatus while the table
     * refreshes.
     */
    private void onHandleDownload(final Intent intent) {
        Log.d(TAG, "onHandleDownload " + intent.getStringExtra("lang"));

        // Resetting these per task lets polling run again, allows one new completion broadcast and
        // gives a fresh 600-poll budget.
        success = false; // default download status
        mIsSendDownloadComplete = false;
        downloadReference = -1;
        mTotalCheckingCount = MAX_CHECKING_COUNT; // re-init

        String serverPath = intent.getStringExtra("serverPath");
        serverPath = serverPath + '/';
        destPath = intent.getStringExtra("destPath");
        dataRoot = intent.getStringExtra("dataRoot");
        langSubDir = intent.getStringExtra("langSubDir");
        nLanguage = intent.getIntExtra("nLang", 0);
        group = intent.getIntExtra("group", 0);
        language = intent.getStringExtra("lang");
        version = intent.getStringExtra("version");
        receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
        spName = intent.getStringExtra("spName");
        file_format = intent.getStringExtra("fileFormat");

        // checkout the parameter first
        if (language == null) {
            // Without lang no file name can be built, so the task is dropped and reported as
            // LANGUAGE_SETTING_ERROR.
            Log.d(TAG, "language string empty");

            // remove item from task queue
            removeTaskQueueFirstItem();

            // something wrong
            updateDownloadStatus(false, LANGUAGE_SETTING_ERROR);

            // check the task queue and download immediately, if needed
            checkDownloadTaskQueueItem();

            return;
        }

        if (file_format == null) {
            file_format = ".zip";
        }

        // version must hold a decimal number such as "1.5", as Float.parseFloat requires.
        fVersion = Float.parseFloat(version);

        float version_check = getVersion(intent.getStringExtra("serverPath"), destPath, spName); // if overdue, version_check = -1;
        // A negative result with retries left defers this task; checkVersionTableStatus later
        // re-posts the head, and this method runs again from the start.
        if (version_check < 0 && mUpdateVTRetryCount > 0) { // waiting for updating version table
            mHandler.sendEmptyMessageDelayed(MSG_WAIT_FOR_UPDATING_VERSION_TABLE, DL_STATUS_CHECK_TIME);

        } else { // download package

            // Example: requested "1.5" with table value 1.6 gives fVersion 1.6 and version "1.6".
            // A table result of -1 keeps the requested version.
            if (version_check > fVersion) { // newer version is existed
                fVersion = version_check;
                version = Float.toString(version_check);
            }

            // update dat is existed, replace old parameter and setup new task info
            if (mTaskQueue.size() == 1) {
                // The resolved version is written back into the stored intent only when this task
                // is the sole entry, so a restart then requests the same file.
                Intent bk = mTaskQueue.get(0);
                bk.putExtra("version", version);
                saveTaskQueue();
            }

            // Example: with serverPath "S/", lang "en" and version "1.6", the next lines build
            // "S/cy-en/en_1_6.zip" and file_name "en_1_6.zip".
            version = version.replace(".","_");

            String url = serverPath + "cy-" + language + "/" + language + "_" + version + file_format;
            file_name = language + "_" + version + file_format;
            Logger.d(TAG, "url=" + url);
            Log.d(TAG, "url=" + url);

            dlFileDestPath = "download/" + dataRoot;

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 1 is the failure notice posted by showStatusBarInformation, so a new attempt
            // clears the previous one.
            notificationManager.cancel(1);

            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            IntentFilter intentFilter2 = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            // Registered once per instance; onStartCommand may already have registered it while
            // resuming.
            if (downloadReceiver == null) {
                downloadReceiver = new DownloadReceiver();
                registerReceiver(downloadReceiver, intentFilter);
                registerReceiver(downloadReceiver, intentFilter2);
            }

            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            Uri uri = Uri.parse(url);
            Request request = new Request(uri);

            //configure the download
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);//Set which network type can download
            request.setAllowedOverRoaming(false);//Donnot download if roaming
            request.setTitle(getResources().getString(R.string.StatusbarTitle, language_display));
            request.setDescription(getResources().getString(R.string.StatusbarDescrip));

            // The file goes into the external public folder dlFileDestPath. If that folder cannot
            // be made, the task fails before anything is enqueued.
            boolean mkdir_ok = makeDir(dlFileDestPath);
            if (mkdir_ok) {
                request.setDestinationInExternalPublicDir(dlFileDestPath, file_name);
                int visibility = DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
                request.setNotificationVisibility(visibility);

                // start download and save into shared preference
                downloadReference = downloadManager.enqueue(request);
                Log.d(TAG, "refID = " + downloadReference);
                // Must follow enqueue so the new id is stored and the previous download is
                // removed.
                spSaveStatusFull();

                // poll the download status periodically (ACTION_DOWNLOAD_COMPLETE alone can't cover all situations)
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_DOWNLOAD_STATUS, DL_STATUS_CHECK_TIME);
            } else {
                // Reports the failure directly to the caller and by broadcast, posts the failure
                // notice, clears the stored flag and refID, and then removes the head so
                // checkDownloadTaskQueueItem sees the next task.
                Log.d (TAG, "mkdir failed");
                if (receiver != null) {
                    receiver.send(DOWNLOAD_FAILED, null); // notify the client
                }
                sendDownloadComplete(DOWNLOAD_FAILED);
                showStatusBarInformation();
                spSaveStatus(false, DOWNLOAD_FAILED);
                removeTaskQueueFirstItem();
                checkDownloadTaskQueueItem();
            }
        }
    }

    /**
     * Returns true when the folder already exists or mkdirs creates it along with its parents. A
     * plain file at that path makes mkdirs fail, so it returns false.
     */
    private boolean makeDir (String folderName) {
        boolean ret = false;
        File file = Environment.getExternalStoragePublicDirectory(folderName);
        Log.d(TAG, "makeDir filepath:"+file.getAbsolutePath());

        if (file.exists() && file.isDirectory()) {
            ret = true;
        } else {
            ret = file.mkdirs();
        }

        return ret;
    }

    /**
     * Common end-of-task report. Setting success stops the polling chain at its next run, and the
     * caller's ResultReceiver gets status as its result code. Callers remove the queue head and
     * start the next task themselves.
     */
    private void updateDownloadStatus(boolean current_dlStatus, int status) {

        Log.d(TAG, "updateDownloadStatus: isDownload = " + current_dlStatus + ", status = " + status);
        this.success = true; // finish this download task

        // clean sp
        spSaveStatus(current_dlStatus, status);

        if (receiver != null) {
            receiver.send(status, null); // notify the client
        }

        // DownloadLangService will send the DOWNLOAD_COMPLETE here for zip/bin/fail cases
        sendDownloadComplete(status);
    }

    /**
     * Expects a non-empty queue, since remove(0) throws on an empty list. The saved copy is
     * rewritten right away.
     */
    private void removeTaskQueueFirstItem() {
        Log.d(TAG, "removeTaskQueueFirstItem: Task queue size = " + mTaskQueue.size());
        mTaskQueue.remove(0);
        saveTaskQueue();
    }

    /**
     * Starts the next head task, or stops the service once the queue is empty and no unzip result
     * is pending. While mUnzipCount is above 0, UnzipReceiver calls this again after decrementing
     * it.
     */
    private void checkDownloadTaskQueueItem () {
        Log.d(TAG, "checkDownloadTaskQueueItem: Task queue size = " + mTaskQueue.size());

        if (!mTaskQueue.isEmpty()) {
            Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_LANGPACK, mTaskQueue.get(0));
            mHandler.sendMessage(msg);
        } else if (mUnzipCount <= 0){
            Log.d(TAG, "Task queue is empty and zip count is less than 0...stop service");
            stopSelf();
        }
    }

    /**
     * One poll of the current download, which reschedules itself every 2 s. A pause for network or
     * retry ends the task as DOWNLOAD_FAILED, and a missing record ends it as
     * DOWNLOAD_USER_DELETE. Other states, finished ones included, simply reschedule until
     * DownloadReceiver cancels the pending poll.
     */
    private void checkDownloadStatus() {
        // TODO: check possibly network change issue? (wifi <-> mobile)
        Log.d(TAG, "checkDownloadStatus: count = " + mTotalCheckingCount);

        // download success
        if (success) {
            Log.d(TAG, "Download success, leave checking...");
            return; // need to leave the checking
        }

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadReference);

        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Log.d(TAG, "Download Manger find item: refID = " + downloadReference);
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    int reason = cursor. getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                    // Status and reason are read before the cursor closes; saveStatus then mirrors
                    // the state into the task preferences for the UI.
                    cursor.close();

                    // save the current DownloadManager status to shared preferences
                    saveStatus(status);

                    Logger.d(TAG, "checkDownloadStatus: status = " + status + ", reason = " + reason);
                    if (status == DownloadManager.STATUS_PAUSED) {

                        // Other pause reasons, such as waiting for Wi-Fi, keep polling.
                        if (reason == DownloadManager.PAUSED_WAITING_TO_RETRY ||
                            reason == DownloadManager.PAUSED_WAITING_FOR_NETWORK) {

                            Log.d(TAG, "stop because of network not available");

                            // remove item from task queue
                            removeTaskQueueFirstItem();

                            // something wrong
                            updateDownloadStatus(false, DOWNLOAD_FAILED);
                            // Runs before the id is cleared, because it removes the download by
                            // downloadReference before posting the failure notice.
                            showStatusBarInformation();

                            // clean refID, or forbid to popup deletepopupdialog
                            downloadReference = -1;

                            // check the task queue and download immediately, if needed
                            checkDownloadTaskQueueItem();
                            return;
                        }
                    }

                } else {
                    Log.e(TAG, "Download Manger does not find item: refID = " + downloadReference);
                    if (cursor != null) {
                        cursor.close();

                        // remove this task
                        removeTaskQueueFirstItem();

                        // something wrong
                        updateDownloadStatus(false, DOWNLOAD_USER_DELETE);
                        // This path posts no failure notice; clearing the id stops later click
                        // broadcasts from matching.
                        downloadReference = -1;

                        // check the task queue and download immediately, if needed
                        checkDownloadTaskQueueItem();
                        return;
                    }
                }

            } else {
                // A null cursor is only logged, and the poll still counts down and reschedules.
                Log.d(TAG, "null cursor");
            }
        } catch (Exception e) {
            // An exception ends this polling chain without rescheduling and without reporting the
            // task.
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }

            return;
        }

        // download still not finished after the maximum checking count -> give up this task
        if (--mTotalCheckingCount <= 0) {
            // Reached on the 600th poll from a start of 600, about 1200 s after enqueue.
            removeTaskQueueFirstItem();

            // something wrong
            updateDownloadStatus(false, DOWNLOAD_UNKNOWN);
            showStatusBarInformation();
            downloadReference = -1;

            // check the task queue and download immediately, if needed
            checkDownloadTaskQueueItem();

            return;
        }

        // re-check status, 2s
        if (!success) {
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_DOWNLOAD_STATUS, DL_STATUS_CHECK_TIME);
        }
    }

    /**
     * Waits for the version-table update flag to clear, polling every 2 s while retries remain. It
     * then clears the flag and re-posts the queue head to onHandleDownload, which consults the
     * table again. Needs a non-empty queue for get(0).
     */
    private void checkVersionTableStatus () {
        SharedPreferences sharedPreferences = getSharedPreferences("LangPack", Context.MODE_MULTI_PROCESS);
        boolean isUpdatingVersionTable = sharedPreferences.getBoolean("isUpdatingVersion", false);

        if (mUpdateVTRetryCount > 0 && isUpdatingVersionTable) {
            Log.d(TAG, "waiting for updating the version table..." + mUpdateVTRetryCount);

            mUpdateVTRetryCount --;

            mHandler.sendEmptyMessageDelayed(MSG_WAIT_FOR_UPDATING_VERSION_TABLE, DL_STATUS_CHECK_TIME);

        } else { // (mUpdateVTRetryCount <= 0 || isUpdatingVersionTable == false)
            Log.d(TAG, "keep downloading..." + mUpdateVTRetryCount + ", " + isUpdatingVersionTable);

            // restart download process
            Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_LANGPACK, mTaskQueue.get(0));
            mHandler.sendMessage(msg);

            // Clearing the flag lets getVersion treat the table as not updating, even when the
            // wait ran out.
            Editor editor = sharedPreferences.edit();
            editor.putBoolean("isUpdatingVersion", false);
            editor.apply();
        }
    }

    /**
     * Removes the current download from DownloadManager when an id is set, which discards its
     * file. It then posts the failure notice under id 1, with the device language in its title.
     */
    private void showStatusBarInformation() {
        if (downloadReference >= 0){
            downloadManager.remove(downloadReference);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String tickerText = getResources().getString(R.string.StatusbarPopupString);
        long when = System.currentTimeMillis();
        Context context = getApplicationContext();
        String contentTitle = getResources().getString(R.string.StatusbarTitle, language_display);
        String contentText = getResources().getString(R.string.StatusbarFailDescrip);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(tickerText)
                .setWhen(when)
                .build();

        notificationManager.notify(1,notification);
    }

    /**
     * Maps a DownloadManager status to a stored state and returns its name for logging. SUCCESSFUL
     * and FAILED write nothing here, leaving the final state to the end-of-task paths. An
     * unrecognised status returns "".
     */
    private String saveStatus(int status) {
        String strStatus = "";

        switch (status) {
        case DownloadManager.STATUS_PAUSED:
            strStatus = "PAUSED";
            spSaveStatus(true, DOWNLOAD_PAUSE);
            break;
        case DownloadManager.STATUS_PENDING:
            strStatus = "PENDING";
            spSaveStatus(true, DOWNLOAD_PENDING);
            break;
        case DownloadManager.STATUS_RUNNING:
            strStatus = "RUNNING";
            spSaveStatus(true, DOWNLOAD_RUNNING);
            break;
        case DownloadManager.STATUS_SUCCESSFUL:
            strStatus = "SUCCESSFUL";
            break;
        case DownloadManager.STATUS_FAILED:
            strStatus = "FAILED";
            break;
        default:
            break;
        }

        Log.d(TAG, "status= " + strStatus);
        return strStatus;
    }

    /**
     * Turns a DownloadManager reason code into log text. Example: 404 falls to the default case
     * and gives "HTTP error 404"; 488 is outside both ranges and gives "488".
     */
    private String getReason(int reason) {
        String strReason = "";

        switch (reason) {
        case DownloadManager.ERROR_CANNOT_RESUME:
            strReason = "cannot resume";
            break;
        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
            strReason = "device not found";
            break;
        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
            strReason = "file already exists";
            break;
        case DownloadManager.ERROR_FILE_ERROR:
            strReason = "file error";
            break;
        case DownloadManager.ERROR_HTTP_DATA_ERROR:
            strReason = "HTTP data error";
            break;
        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
            strReason = "insufficient space";
            break;
        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
            strReason = "too many redirects";
            break;
        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
            strReason = "unhandled HTTP code";
            break;
        case DownloadManager.ERROR_UNKNOWN:
            strReason = "error unknown";
            break;
        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
            strReason = "queued for WiFi";
            break;
        case DownloadManager.PAUSED_UNKNOWN:
            strReason = "paused unknown";
            break;
        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
            strReason = "waiting for network";
            break;
        case DownloadManager.PAUSED_WAITING_TO_RETRY:
            strReason = "paused waiting to retry";
            break;
        default:
            if ((reason >= 400 && reason < 488) || (reason >= 500 && reason < 600)) {
                strReason = "HTTP error " + reason;
            }else {
                strReason = ""+reason;
            }
            break;
        }

        return strReason;
    }

    /**
     * Receives the UnzipService result on the handler passed in by DownloadReceiver, maps it to a
     * status code and finishes the task.
     */
    private class UnzipReceiver extends ResultReceiver {
        public UnzipReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // Only result code 2001 is handled, and its data must carry an int "result".
            if (resultCode == 2001) { // unzip result
                int ret = resultData.getInt("result");
                Log.d(TAG, "Unzip ret = " + ret + " (0:success, -1:fileNotFound, -2:exception, -3:rename fail");
                if (ret != 0) {
                    // something wrong (fileNotFound/ exception / rename fail)
                    showStatusBarInformation();
                } else {
                    // On success only the DownloadManager record and its zip are dropped. The
                    // failure path removes them too, inside showStatusBarInformation.
                    downloadManager.remove(downloadReference);
                }

                // 0 stays 0 (DOWNLOAD_SUCCESS), -1 becomes -9, -2 becomes -10 and -3 becomes -11.
                // Any other code passes through unchanged.
                if (ret == -1)  { //fileNotFound
                    ret = UNZIP_FILE_NOT_FOUND;
                } else if (ret == -2) { //exception
                    ret = UNZIP_EXCEPTION;
                } else if (ret == -3) { //rename fail
                    ret = UNZIP_RENAME_FAIL;
                }

                // Decremented before checkDownloadTaskQueueItem, so an empty queue can stop the
                // service from here.
                mUnzipCount--;
                updateDownloadStatus(false, ret);

                // check the task queue and download immediately, if needed
                checkDownloadTaskQueueItem();
            }
        }
    }

    /**
     * Handles DownloadManager completion and notification-click broadcasts, acting only on events
     * whose id equals downloadReference.
     */
    class DownloadReceiver extends BroadcastReceiver {

        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            String action = intent.getAction();

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long currRefId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.d(TAG, "Download Manager refId = " + downloadReference + ", current refId = " + currRefId);

                if (downloadReference == currRefId) {
                    // The broadcast now decides the outcome, so the pending poll is cancelled. The
                    // head is removed before the status is read, leaving every branch below with
                    // the next task at the front.
                    mHandler.removeMessages(MSG_CHECK_DOWNLOAD_STATUS);

                    // remove item from task queue
                    removeTaskQueueFirstItem();

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(currRefId);

                    Cursor cursor = null;
                    try {
                        cursor = dm.query(query);
                        if (cursor != null && cursor.moveToFirst()) {
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                Log.d(TAG, "Download complete, id=" + downloadReference);

                                // only zip files need to be unzipped
                                if (file_format.equalsIgnoreCase(".zip")) {
                                    // ".zip" is matched ignoring case, so ".ZIP" is unzipped too.
                                    // Other formats end at once as DOWNLOAD_SUCCESS.
                                    spSaveStatus(true, UNZIP_RUNNING);  //processing

                                    // Same folder as dlFileDestPath, "download/" plus dataRoot
                                    // under the external public directory.
                                    String srcZipPath = Environment.getExternalStoragePublicDirectory("download")+"/"+dataRoot;
                                    Intent intentUnzip = new Intent();
                                    intentUnzip.setClass(context, UnzipService.class);

                                    intentUnzip.putExtra("lang", language);
                                    intentUnzip.putExtra("group", group);
                                    intentUnzip.putExtra("version", version);
                                    intentUnzip.putExtra("srcZipPath", srcZipPath);
                                    intentUnzip.putExtra("destPath", destPath);
                                    intentUnzip.putExtra("langSubDir", langSubDir);
                                    // new Handler() binds to the main looper because onReceive
                                    // runs there, so unzip results arrive on the same thread as
                                    // the polling messages.
                                    intentUnzip.putExtra("receiver", new UnzipReceiver(new Handler()));
                                    startService(intentUnzip);
                                    // Counted so that neither the check below nor
                                    // checkDownloadTaskQueueItem moves on or stops the service
                                    // before the unzip result returns.
                                    mUnzipCount ++;

                                    Log.d(TAG, "lang = " + language);
                                    Log.d(TAG, "version = " + version);
                                    Logger.d(TAG, "srcZipPath = " + srcZipPath);
                                    Logger.d(TAG, "destPath = " + destPath);
                                    Logger.d(TAG, "langSubDir = " + langSubDir);

                                } else {
                                    updateDownloadStatus(false, DOWNLOAD_SUCCESS);
                                }
                            } else {
                                // The reason is only logged; the caller receives the general
                                // DOWNLOAD_FAILED code.
                                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                                String strReason = getReason(reason);
                                Log.d(TAG, "Download id=" + downloadReference + ", fail =" + strReason);

                                // something wrong
                                updateDownloadStatus(false, DOWNLOAD_FAILED);
                                showStatusBarInformation();
                            }

                            cursor.close();
                        } else {
                            // No record for a completed id is reported as DOWNLOAD_UNKNOWN,
                            // without a failure notice.
                            Log.d(TAG, "Download complete, but empty?, id=" + downloadReference);

                            // something wrong
                            updateDownloadStatus(false, DOWNLOAD_UNKNOWN);

                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } catch (Exception e) {
                        // An exception only closes the cursor; the task is not reported here.
                        e.printStackTrace();
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // the unzip result arrives later through UnzipReceiver
                    if (mUnzipCount == 0) {
                        Log.d(TAG, "unzip count = 0");

                        // check the task queue and download immediately, if needed
                        checkDownloadTaskQueueItem();
                    }
                }
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                // download notification is clicked
                long[] refIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                // Several downloads may be listed. Only the current one opens the delete dialog,
                // which receives its id and the display language.
                for (long id : refIds) {
                    if (downloadReference == id) {
                        Log.d(TAG, "user click, id=" + id);

                        // pop up dialog for user to decide to delete the download item.
                        Intent i = new Intent("com.htc.HTCSpeaker.download.DeletePopupDialog");
                        // NEW_TASK is required to start an activity from a service context.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("referenceId", downloadReference);
                        i.putExtra("lang", language_display);

                        startActivity(i);
                    }
                }
            }
        }
    };

    /**
     * Unregisters the receiver, clears the current language's _isDl flag for the UI and drops
     * queued handler messages, so no delayed poll or wait runs afterwards. The saved task queue
     * stays in preferences.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestory");

        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }

        // clean shared preference (is_dl) used by the UI
        SharedPreferences sharedPreferences = this.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(language+"_isDl", false);
            editor.apply();
        }
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Sends at most one completion broadcast per task; onHandleDownload resets the flag. The
     * broadcast carries the status code and reaches only receivers holding the permission passed
     * to sendBroadcast.
     */
    private void sendDownloadComplete(int status) {
        Log.d(TAG, "sendDownloadComplete: status = " + status);

        // protect flag to avoid clients getting multiple DownloadComplete intents
        if (mIsSendDownloadComplete) {
            Log.e(TAG, "No need send DownloadComplete intent");
            return;
        }

        mIsSendDownloadComplete = true;
        Intent intent = new Intent();
        intent.setAction("com.htc.HTCSpeaker.DOWNLOAD_COMPLETE");
        intent.putExtra("status", status);
        sendBroadcast(intent, "com.htc.permission.APP_DEFAULT");
    }
}
