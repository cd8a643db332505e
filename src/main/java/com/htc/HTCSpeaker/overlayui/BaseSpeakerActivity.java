/*
 * Bridges a remote UI service and an on-screen launcher. The service calls in through
 * LauncherUIServiceCallBack on binder threads. Most of those calls become messages for MHandler,
 * which replays them on the thread that ran init. Requests going the other way are posted by UI
 * code to the handler from getHandler, and uiServiceHandler forwards them to mService or
 * mActionCallback. init must run before any callback arrives, because the callbacks post to
 * mHandler; deinit drops queued work and the launcher. The class also checks runtime permissions
 * and caches theme colors.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.LinearLayout;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.List;

public class BaseSpeakerActivity extends ColorThemeBaseActivity {
    /*
     * UILAUNCHER_XXX is used by MHandler.
     */
    private final static int UILAUNCHER_CANCELPROGRESS = 0;
    private final static int UILAUNCHER_SHOWLIST = 1;
    private final static int UILAUNCHER_CLEARLISTVIEW = 2;
    private final static int UILAUNCHER_ACQUIREWAKELOCK = 3;
    private final static int UILAUNCHER_SETBODYTEXT = 4;
    private final static int UILAUNCHER_GOTOBACKGROUND = 5;
    private final static int UILAUNCHER_SHOW = 6;
    private final static int UILAUNCHER_HIDE = 7;
    private final static int UILAUNCHER_SHOWHELP = 8;
    private final static int UILAUNCHER_DESTORY = 9;
    private final static int UILAUNCHER_SCROLLTOPOSITION = 10;
    private final static int UILAUNCHER_REFRESHLISTVIEW = 11;
    private final static int UILAUNCHER_SETDATALIST = 12;
    private final static int UILAUNCHER_RELEASEWAKELOCK = 13;

    /**
     * Created in init and nulled in deinit; this is the object the service uses to call back into
     * the activity.
     */
    protected IUIServiceCallBack iuiServiceCallBack;

    protected MHandler mHandler;
    protected IUIService mService;
    protected IActionCallback mActionCallback;
    /**
     * Null before init and after deinit, so every user checks it, or a local copy of it, first.
     */
    HtcSpeakerLauncher mLauncher;
    protected boolean mIsKeyguardShow;
    protected boolean mIsKeyguardSecure;
    /**
     * init reads this when it builds the launcher, so a subclass must assign it before calling
     * init.
     */
    protected int mLaunchFrom = 0;
    protected boolean mIsForeground = false;

    /*
     * mOriginalLaunchFrom is used so that UI can determine invoking source.
     */
    private int mOriginalLaunchFrom = mLaunchFrom;

    /**
     * For example, asking for 23 on a device at API 28 gives true.
     */
    protected boolean isApiLevelSupported(int apiLevel) {
        return (Build.VERSION.SDK_INT >= apiLevel);
    }

    /**
     * Permission checking
     */
    private final static String[] DANGEROUS_PERMISSION_LIST_PHONE = {
            "android.permission.READ_CONTACTS",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
    };

    /**
     * The phone list plus fine location; chosen when the launcher reports find-command support.
     */
    private final static String[] DANGEROUS_PERMISSION_LIST_CAR = {
            "android.permission.READ_CONTACTS",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.ACCESS_FINE_LOCATION",
    };

    private boolean mIsGotPermission = false;

    protected final static String ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST = "Extra_Dangerous_Permission_List";

    /**
     * The argument is used only when no launcher exists; otherwise the launcher's own answer
     * replaces it. Returns true only if every permission in the chosen list is granted, and it
     * refreshes the list returned by getDeniedPermissionList. For example, if location alone is
     * denied in the car list, it returns false and the denied list holds just that entry.
     */
    protected boolean checkPermission(boolean isSupportInCar) {
        String[] requestList = null;

        if (mLauncher != null) {
            isSupportInCar = mLauncher.isFindCommandSupported();
        } else {
            Log.e(TAG, "checkPermission: Launcher is null");
        }

        Log.d(TAG, "checkPermission: bFindCommandSupported = " + isSupportInCar);
        requestList = isSupportInCar ? DANGEROUS_PERMISSION_LIST_CAR : DANGEROUS_PERMISSION_LIST_PHONE;
        String[] deniedPermissions = checkDangerousPermissionList(requestList);

        if (deniedPermissions.length > 0) {
            mIsGotPermission = false;
        } else {
            mIsGotPermission = true;
        }

        return mIsGotPermission;
    }

    /**
     * Null until the first check; after that it is an array, empty when everything was granted.
     */
    private String[] mDeniedPermissionList = null;

    /**
     * Checks each entry with checkSelfPermission and collects those not granted, keeping input
     * order; empty input gives an empty array. The result is stored, so each call replaces the
     * list returned by getDeniedPermissionList.
     */
    protected String[] checkDangerousPermissionList(String[] inputPermissions) {

        String permission = ""; 
        ArrayList<String> deniedPermissions = new ArrayList<>();

        for (int i = 0, permissionCount = inputPermissions.length; i < permissionCount; i++) {
            permission = inputPermissions[i];

            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Permission: " + permission + " has been denied");
                deniedPermissions.add(permission);
            } else {
                Log.d(TAG, "Permission: " + permission + " has been granted");
            }
        }

        mDeniedPermissionList = deniedPermissions.toArray(new String[deniedPermissions.size()]);

        return mDeniedPermissionList;
    }

    protected String[] getDeniedPermissionList() {
        return mDeniedPermissionList;
    }

    /*
     * Theme colors (overlay, category, dark category), loaded lazily from the
     * common theme.
     */
    protected int[] THEME_COLOR = null;

    /**
     * Only the first call queries the theme; later calls find the array already set and do
     * nothing.
     */
    private void getCategoryColor() {
        if (THEME_COLOR == null) {
            THEME_COLOR = new int[3];
            THEME_COLOR[0] = HtcCommonUtil.getCommonThemeColor(this, R.styleable.ThemeColor_overlay_color);
            THEME_COLOR[1] = HtcCommonUtil.getCommonThemeColor(this, R.styleable.ThemeColor_category_color);
            THEME_COLOR[2] = HtcCommonUtil.getCommonThemeColor(this, R.styleable.ThemeColor_dark_category_color);
        }
    }

    static String TAG = "BaseSpeakerActivity";

    /**
     * Colors load first, then the callback and the handler it posts to, then the launcher, which
     * is built from this activity and mLaunchFrom. The orientation is recorded so
     * onConfigurationChanged can tell a rotation from other changes. MHandler binds to the calling
     * thread's looper, so this should run on the UI thread.
     */
    protected void init() {
        getCategoryColor();

        iuiServiceCallBack = new LauncherUIServiceCallBack();
        mHandler = new MHandler();

        mLauncher = new HtcSpeakerLauncher(this, mLaunchFrom);
        mOrientation = getResources().getConfiguration().orientation;
    }

    /**
     * Removing pending messages from both handlers keeps queued launcher updates and service
     * requests from running after teardown. Launcher messages posted later find mLauncher null and
     * are dropped.
     */
    protected void deinit() {
        iuiServiceCallBack = null;

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (uiServiceHandler != null) {
            uiServiceHandler.removeCallbacksAndMessages(null);
        }
        mLauncher = null;
    }

    private int mOrientation;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation flip, such as portrait to landscape, is forwarded; nothing is
        // sent once the launcher is gone.
        if (mOrientation != newConfig.orientation && mLauncher != null) {
            mOrientation = newConfig.orientation;
            Message msg = mLauncher.getHandler().obtainMessage();
            // configuration changed message for the launcher
            msg.what = 105;
            // The launcher's handler receives the new orientation in arg1.
            msg.arg1 = mOrientation;
            mLauncher.getHandler().sendMessage(msg);
        }

    }

    /*
     * getOriginalLaunchFrom is used so that UI can determine invoking source.
     */
    public int getOriginalLaunchFrom() {
        return mOriginalLaunchFrom;
    }

    /**
     * A null service makes this a no-op, and a RemoteException is printed and swallowed;
     * playNotificationSound and onListViewItemClick follow the same pattern.
     */
    public void hideWhenLocked() {
        try {
            if (mService != null) {
                mService.hideWhenLocked();
            }
        } catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    public LinearLayout getLayout() {
        return (LinearLayout) findViewById(R.id.background);
    }

    /**
     * Loads the colors on demand, so callers get the three-element array even before init.
     */
    public int[] getThemeColors() {
        getCategoryColor();
        return THEME_COLOR;
    }

    public boolean isShowingForeground() {
        return mIsForeground;
    }

    /**
     * Runs on the looper of the thread that created it in init and replays the callback requests
     * there, away from the binder threads. Booleans and longs travel boxed in obj and are unboxed
     * by the casts. A message with an unknown code, or one that arrives after the launcher is
     * gone, is dropped.
     */
    class MHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage = " + msg.what);
            super.handleMessage(msg);

            if (mLauncher != null) {
                switch (msg.what) {
                case UILAUNCHER_CANCELPROGRESS:
                    mLauncher.cancelProgress((Boolean) msg.obj);
                    break;
                case UILAUNCHER_SHOWLIST:
                    mLauncher.showList((Boolean) msg.obj);
                    break;
                case UILAUNCHER_CLEARLISTVIEW:
                    mLauncher.clearListView();
                    break;
                case UILAUNCHER_ACQUIREWAKELOCK:
                    mLauncher.acquireWakeLock((Long) msg.obj);
                    break;
                case UILAUNCHER_SETBODYTEXT:
                    mLauncher.setBodyText(msg.obj.toString());
                    break;
                case UILAUNCHER_GOTOBACKGROUND:
                    mLauncher.goToBackground();
                    break;
                case UILAUNCHER_SHOW:
                    mLauncher.show();
                    break;
                case UILAUNCHER_HIDE:
                    mLauncher.hide();
                    break;
                case UILAUNCHER_SHOWHELP:
                    mLauncher.showHelp((Boolean) msg.obj);
                    break;
                case UILAUNCHER_DESTORY:
                    mLauncher.destory();
                    break;
                case UILAUNCHER_SCROLLTOPOSITION:
                    mLauncher.scrollToPosition(msg.arg1);
                    break;
                case UILAUNCHER_REFRESHLISTVIEW:
                    mLauncher.refreshListView();
                    break;
                case UILAUNCHER_SETDATALIST:
                    mLauncher.setDataList((List<HTCSpeakerBaseEntry>) msg.obj);
                    break;
                case UILAUNCHER_RELEASEWAKELOCK:
                    mLauncher.releaseWakeLock();
                    break;

                }
            }
        }
    }

    public int getLaunchFrom() {
        return mLaunchFrom;
    }

    public void playNotificationSound(boolean bPlay) {

        try {
            if (mService != null) {
                mService.playNotificationSound(bPlay);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /*
     * implement IUIServiceCallBack.Stub
     */
    class LauncherUIServiceCallBack extends IUIServiceCallBack.Stub {

        /**
         * Like most callbacks here, this only boxes its argument into a message for MHandler.
         * getDataList, setOriginalLaunchFrom and releaseWakeLock instead act at once on the binder
         * thread.
         */
        @Override
        public void cancelProgress(boolean qCanceled) {
            Message msg = mHandler.obtainMessage();
            msg.what = UILAUNCHER_CANCELPROGRESS;
            msg.obj = qCanceled;
            mHandler.sendMessage(msg);
        }

        @Override
        public void showList(boolean showing) {

            Message msg = mHandler.obtainMessage();
            msg.what = UILAUNCHER_SHOWLIST;
            msg.obj = showing;
            mHandler.sendMessage(msg);
        }

        @Override
        public void clearListView() {
            Message msg = mHandler.obtainMessage();
            msg.what = UILAUNCHER_CLEARLISTVIEW;
            mHandler.sendMessage(msg);
        }

        @Override
        public void handleEmptyMsg(int message) {
            // The field is read once into a local, so a concurrent deinit cannot null it between
            // the check and the call. The raw code goes straight to the launcher's handler,
            // bypassing MHandler.
            HtcSpeakerLauncher launcher = mLauncher;
            if (launcher != null) {
                launcher.getHandler().sendEmptyMessage(message);
            }
        }

        @Override
        public void handleMsg(int message, int param) {
            HtcSpeakerLauncher launcher = mLauncher;
            if (launcher != null) {
                // The message comes from mHandler's pool, but sending it through the launcher's
                // handler retargets it there; param travels in arg1.
                Message msg = mHandler.obtainMessage();
                msg.what = message;
                msg.arg1 = param;
                launcher.getHandler().sendMessage(msg);
            }
        }

        @Override
        public void acquireWakeLock(long Timeout) {
            Message msg = mHandler.obtainMessage();
            msg.what = UILAUNCHER_ACQUIREWAKELOCK;
            msg.obj = Timeout;
            mHandler.sendMessage(msg);
        }

        @Override
        public void setBodyText(String text) {
            Message msg = mHandler.obtainMessage();
            msg.what = UILAUNCHER_SETBODYTEXT;
            msg.obj = text;
            mHandler.sendMessage(msg);

        }

        @Override
        public void goToBackground() {
            Message msg = mHandler.obtainMessage();
            msg.what = UILAUNCHER_GOTOBACKGROUND;
            mHandler.sendMessage(msg);
        }

        @Override
        public void show() {
            Message msg = mHandler.obtainMessage();
            msg.what = UILAUNCHER_SHOW;
            mHandler.sendMessage(msg);
        }

        @Override
        public void hide() {
            Message msg = mHandler.obtainMessage();
            msg.what = UILAUNCHER_HIDE;
            mHandler.sendMessage(msg);
        }

        @Override
        public void showHelp(boolean showing) {
            Message msg = mHandler.obtainMessage();
            msg.what = UILAUNCHER_SHOWHELP;
            msg.obj = showing;
            mHandler.sendMessage(msg);
        }

        @Override
        public void destory() {
            Message msg = mHandler.obtainMessage();
            msg.what = UILAUNCHER_DESTORY;
            mHandler.sendMessage(msg);
        }

        @Override
        public void scrollToPosition(int position) {
            Message msg = mHandler.obtainMessage();
            msg.what = UILAUNCHER_SCROLLTOPOSITION;
            msg.arg1 = position;
            mHandler.sendMessage(msg);
        }

        @Override
        public void setDataList(List<HTCSpeakerBaseEntry> DataList) {
            Message msg = mHandler.obtainMessage();
            msg.what = UILAUNCHER_SETDATALIST;
            msg.obj = DataList;
            mHandler.sendMessage(msg);
        }

        @Override
        public List<HTCSpeakerBaseEntry> getDataList() {

            // Answered synchronously rather than through a message, so the service gets the
            // launcher's current list, or null once the launcher is gone.
            return (mLauncher != null) ? mLauncher.getDataList() : null;
        }

        @Override
        public void refreshListView() {
            Message msg = mHandler.obtainMessage();
            msg.what = UILAUNCHER_REFRESHLISTVIEW;
            mHandler.sendMessage(msg);
        }

        @Override
        public void setOriginalLaunchFrom(int launchFrom) {
            // Stored at once instead of being posted, so it takes effect ahead of any queued UI
            // message.
            mOriginalLaunchFrom = launchFrom;
        }

        @Override
        public void releaseWakeLock() {
            Log.d(TAG, "releaseWakeLock:");
            // Unlike acquireWakeLock, release is not queued, so it does not wait behind pending UI
            // messages; the local copy guards against deinit as above.
            HtcSpeakerLauncher launcher = mLauncher;
            if (launcher != null) {
                launcher.releaseWakeLock();
            } else {
                Log.e(TAG, "releaseWakeLock fail: mLauncher is null");
            }
        }

    }

    /**
     * UI code posts its service requests here; uiServiceHandler handles the codes.
     */
    public Handler getHandler() {
        return uiServiceHandler;
    }

    public void onListViewItemClick(int deviceName) {

        try {
            if (mService != null) {
                mService.onListViewItemClick(deviceName);
            }
        } catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    /*
     * Handles requests from the UI and forwards them to the bound IUIService.
     */
    private Handler uiServiceHandler = new Handler() {
        // The field initializer creates this handler, so it binds to the thread that constructs
        // the activity. Each known code maps to one service or launcher call, and unknown codes
        // are ignored. A null service or launcher turns the call into a no-op. A RemoteException
        // is printed and swallowed.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 154:
                // Codes 154 and 155 differ only in the flag: true for 154, false for 155.
                try {
                    if (mService != null) {
                        mService.startLoadingProgress(true);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case 155:
                try {
                    if (mService != null) {
                        mService.startLoadingProgress(false);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case 156:
                if (mLauncher != null) {
                    // Scrolls locally without contacting the service; arg1 holds the position.
                    mLauncher.scrollToPosition(msg.arg1);
                }
                break;

            case 157:
                updateDataList(msg);

                break;
            case 158:
                try {
                    if (mService != null) {
                        mService.exitApp();
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 159:
                if (mActionCallback != null) {
                    try {
                        // Codes 159 and 160 report the fixed values 304 and 305 to the action
                        // callback, if one is set.
                        mActionCallback.onActionUpdate(304);
                    } catch (RemoteException e) {

                        e.printStackTrace();
                    }
                }
                break;
            case 160:
                if (mActionCallback != null) {
                    try {
                        mActionCallback.onActionUpdate(305);
                    } catch (RemoteException e) {

                        e.printStackTrace();
                    }
                }
                break;
            case 163:
                try {
                    if (mService != null) {
                        mService.showAllUI();
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case 203:

                try {
                    if (mService != null) {
                        // Cases 201, 203 and 204 pass the message's Bundle unchanged and log a
                        // warning when no service is bound.
                        mService.pickFromList(msg.getData());
                    } else {
                        Log.w(TAG, "IUIService is null @ HtcSpeakerUiService.MSG_PICK_FROM_LIST");
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case 204:
                try {
                    if (mService != null) {
                        mService.ttsWitchScenario(msg.getData());
                    } else {
                        Log.w(TAG, "IUIService is null @ HtcSpeakerUiService.MSG_TTS_WITCH_SCENARIO");
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case 161:
                try {
                    if (mService != null) {
                        // msg.what is always 161 here, so the service receives that code.
                        mService.handleUIRequestMsg(msg.what);
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case 201:
                try {
                    if (mService != null) {
                        mService.playSpeech(msg.getData());
                    } else {
                        Log.w(TAG, "IUIService is null @ HtcSpeakerUiService.MSG_PLAY_TTS_BY_TEXT");
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 205:

                if (mLauncher != null) {
                    // The text must be stored under the "bodytext" key of the Bundle.
                    mLauncher.setBodyText(msg.getData().getString("bodytext"));
                }
                break;

            }
        }
    };

    protected HtcListView getListView() {

        // Null before init and after deinit.
        return (mLauncher != null) ? mLauncher.getMatchList() : null;
    }

    /**
     * The message argument is not used. The launcher's current list is pushed to the service, and
     * only when both exist.
     */
    final void updateDataList(Message msg) {
        try {
            if (mService != null && mLauncher != null) {
                mService.switchDataList(mLauncher.getDataList());
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
