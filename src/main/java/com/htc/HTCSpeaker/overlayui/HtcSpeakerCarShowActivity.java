package com.htc.HTCSpeaker.overlayui;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.htc.HTCSpeaker.Action.ActionController;
import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.b;
import com.htc.lib1.cc.widget.quicktips.PopupBubbleWindow;
import com.htc.lib1.cc.widget.quicktips.QuickTipPopup;
import com.htc.lib1.settings.provider.HtcWrapSettings;
import com.htc.lib1.useragree.HtcUserAgreeDialog;
import com.htc.lib1.useragree.UserAgreeContent;
import com.htc.lib1.useragree.OnUserClickListener;

import dalvik.system.PathClassLoader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HtcSpeakerCarShowActivity extends BaseSpeakerActivity implements View.OnClickListener {

    /**
     * These must match the integers returned by the engine's isSupportedLocaleEx, which
     * checkLanguageSupport compares against.
     */
    private static final int RESULT_SUPPORT = 0;
    private static final int RESULT_NOT_INSTALL = 1;
    private static final int RESULT_NOT_SUPPORT = 2;
    private static final int RESULT_GOT_NEW_VERSION = 3;
    private static final int RESULT_LANGPACK_DOWNLOADING = 4;

    /**
     * Passed as msg.arg1 of MSG_SHOW_DOWNLOAD_PAGE and chosen between in showInfoDialog.
     */
    private static final int TYPE_NO_INSTALL = 0;
    private static final int TYPE_UPDATE_VERSION = 1;

    /**
     * Fallback for the volume keys when the service cannot report its speech stream.
     */
    private static final int TTS_AUDIO_STREAM = AudioManager.STREAM_MUSIC;

    /**
     * Handled only by MsgHandler. The service drives them through codes 301 to 308 in
     * ActionUpdateCallback.
     */
    public static final int MSG_SHOW_PROGRESS = 101;
    public static final int MSG_HIDE_PROGRESS = 102;
    public static final int MSG_EXIT_APP = 103;
    public static final int MSG_REQUEST_AUDIO_FOCUS = 104;
    public static final int MSG_ABANDON_AUDIO_FOCUS = 105;
    private static final int MSG_START_SERVICE = 106;
    private static final int MSG_SHOW_DOWNLOAD_PAGE = 107;
    private static final int MSG_SHOW_ACTIVITY = 108;
    private static final int MSG_HIDE_ACTIVITY = 109;
    private static final int MSG_ENABLE_HELP = 110;

    public static final String ACTION_COVERSTATE_CHANGED = "com.htc.cover.closed";
    public static final String KEY_STATE = "state";
    public static final String ACTION_EVENT_UPDATE = "com.htc.cover.eventUpdate";

    static String TAG = "HtcSpeakerCarShowActivity";
    private boolean mIsServiceStarted = false;
    private boolean mbAudioFocusGained = false;

    private boolean mIsNoLockScreen;

    private PowerManager.WakeLock mScreenOnWakeLock;
    private boolean mIsReleaseResource;
    private boolean mIsLaunchByMirrorLink = false;
    private boolean mIsLaunchedByVoiceCommand = false;
    private boolean mIsSkippedFirstOnPause = false;

    private boolean mIsCarMode = false;

    /**
     * Read in onCreate and applied to quick tips only in landscape.
     */
    private int TIPS_MAX_WIDTH_LAND;
    QuickTipPopup mTips;

    final MsgHandler mHandler = new MsgHandler(this);

    /**
     * Holds the activity only weakly, so messages still queued after the activity is gone neither
     * keep it in memory nor touch it. They are dropped once the reference is cleared.
     */
    static class MsgHandler extends Handler {
        WeakReference<HtcSpeakerCarShowActivity> mActivity;

        MsgHandler( HtcSpeakerCarShowActivity activity ) {
            mActivity = new WeakReference<HtcSpeakerCarShowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HtcSpeakerCarShowActivity activity = mActivity.get();
            // Once releaseResource has run, every message is ignored, including ones posted by
            // binder callbacks that raced with teardown.
            if ( activity != null && !activity.mIsReleaseResource) {
                switch( msg.what ) {
                    case MSG_SHOW_PROGRESS:
                        activity.showProgress();
                        break;

                    case MSG_HIDE_PROGRESS:
                        activity.hideProgress();
                        break;

                    case MSG_EXIT_APP:
                        activity.finish();
                        break;

                    case MSG_REQUEST_AUDIO_FOCUS:
                        activity.requestAudioFocus();
                        break;

                    case MSG_ABANDON_AUDIO_FOCUS:
                        activity.abandonAudioFocus();
                        break;

                    case MSG_START_SERVICE:
                        activity.bindSpeakService();
                        break;

                    case MSG_SHOW_DOWNLOAD_PAGE:
                        activity.showDownloadPage(msg.arg1);
                        break;
                    case MSG_SHOW_ACTIVITY:
                        activity.showActivity();
                        break;
                    case MSG_HIDE_ACTIVITY:
                        activity.hideActivity();
                        break;
                    case MSG_ENABLE_HELP:
                        activity.enableHelpButton();
                        break;
                }
            }
        }
    };

    @Override
    public LinearLayout getLayout(){
        // The background view must be a LinearLayout in main_actionbar_main, or this cast fails.
        return (LinearLayout) findViewById(R.id.background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d( TAG, "onCreate+++" );

        mIsCarMode = ActionController.isCarMode(this);
        ActionController actionController = ActionController.getInstance();

        final Intent intent = getIntent();
        if ( intent != null ) {
            mLaunchFrom = actionController.getLaunchId(intent.getStringExtra("LaunchBy"));
            mIsKeyguardShow = intent.getBooleanExtra("isKeyguardShow", false);
            mIsKeyguardSecure = intent.getBooleanExtra("isKeyguardSecure", false);
            mIsNoLockScreen = intent.getBooleanExtra("isLockscreenDisable", false);
            Log.d(TAG, "mIsKeyguardShow:" + mIsKeyguardShow + ", mIsKeyguardSecure:" + mIsKeyguardSecure);

            String intentAction = intent.getAction();
            if ( intentAction != null && !intentAction.equals("com.htc.HTCSpeaker.HtcSpeakLauncher") ) {
                if (intentAction.equals("android.intent.action.VOICE_COMMAND")) {
                    Log.d( TAG, "action is voice command" );
                    mIsLaunchedByVoiceCommand = true;

                    // Outside car mode, a voice-command launch is handled as if launched by
                    // "PHONE", whatever LaunchBy said.
                    if (!mIsCarMode) {
                        Log.d( TAG, "Only call commands");
                        mLaunchFrom = actionController.getLaunchId("PHONE");
                    }
                }
            } else {
                Log.d( TAG, "action is HtcSpeakLauncher");
            }

        } else {
            mLaunchFrom = actionController.getLaunchId(null);
        }

        HtcCommonUtil.initTheme(this, 0);
        // Theme styles must be applied before setContentView to affect the inflated views.
        if ( !mIsLaunchByMirrorLink ) {
            getTheme().applyStyle(R.style.Theme_Translucent, true);
        } else {
            getTheme().applyStyle(R.style.Theme_NonTranslucent, true);
        }
        this.setContentView(R.layout.main_actionbar_main);

        Window win = getWindow();
        if (!mIsLaunchByMirrorLink && win != null) {
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.dimAmount = 0.75f;
            win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        super.init();

        TIPS_MAX_WIDTH_LAND = getResources().getDimensionPixelSize(R.dimen.tips_max_width_land);
        mContext = getApplicationContext();

        mActionBarExt = new ActionBarExt(this, getActionBar());
        mActionBarContainer = mActionBarExt.getCustomContainer();
        // Clearing first guarantees the next check is true, so the action bar module is always
        // built fresh here.
        if ( mActionBarContainer.getChildCount() != 0 )
            mActionBarContainer.removeAllViews();
        if ( mActionBarContainer.getChildCount() == 0 ) {
            mActionBarContainer.setBackUpEnabled(true);
            mActionBarContainer.setSupportMode(2);
            mActionBarContainer.setVisibility(View.INVISIBLE);
            initActionBarModule();
        }

        // Launch id 3 keeps the bar hidden until the activity is in the foreground, and
        // showActivity reveals it later. Every other launch shows the bar at once.
        if (mLaunchFrom == 3 && mIsForeground)
            mActionBarContainer.setVisibility(View.VISIBLE);
        else if ( mLaunchFrom != 3 )
            mActionBarContainer.setVisibility(View.VISIBLE);

        // Launch id 3 binds in onCreate. Other launches bind only through MSG_START_SERVICE, after
        // the language check and the quick tip.
        if (mLaunchFrom == 3 ) {
            bindSpeakService();
        }

        if (mIsLaunchedByVoiceCommand) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isInteractive();
            Log.d(TAG, "isScreenOn = " + isScreenOn);
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            boolean isLocked = km.inKeyguardRestrictedInputMode();
            if (!isScreenOn) {
                mIsSkippedFirstOnPause = true;
                // ACQUIRE_CAUSES_WAKEUP turns the screen on. The 5000 ms timeout lets the lock
                // expire by itself if the skipped pause never comes to release it.
                mScreenOnWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "HtcSpeakerCarShowActivityWakeLock_5");
                mScreenOnWakeLock.acquire(5000L);
                Log.d(TAG, "show activity when screen off");
            }
            // Both this case and the screen-off case set the same flag, so only one pause is
            // skipped even when both apply.
            if (isLocked){
                Window window = getWindow();
                if (window != null)
                    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                mIsSkippedFirstOnPause = true;
                Log.d(TAG, "show activity when locked");
            }
        }

        try {
            // iuiServiceCallBack may still be null here, and a RemoteException is only logged. The
            // 20000 ms lock is released in releaseResource.
            if (iuiServiceCallBack != null) {
                Log.d(TAG, "acquire wake lock: 20000ms");
                iuiServiceCallBack.acquireWakeLock(20000L);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d( TAG, "onCreate---" );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            // A MirrorLink terminate action ends the activity, and other actions are ignored.
            if (action != null && action.equals("com.mirrorlink.android.app.TERMINATE")) {
                Log.i( TAG, "receive com.mirrorlink.android.app.TERMINATE, exit app" );
                finish();
            }
        }
    }

    private void showDownloadPage(int type) {
        showInfoDialog ( type );
    }

    private void showActivity() {
        Log.d( TAG, "showActivity()+ " + mIsForeground );
        // Only launch id 3 tracks foreground state and the show-when-locked flag. Other launches
        // just make the bar visible and ask the service to show its UI.
        if (mLaunchFrom == 3) {
            mIsForeground = true;
            Window window = getWindow();
            if (window != null ) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        mActionBarContainer.setVisibility( View.VISIBLE );
        try {
            mService.showUI();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.i( TAG, "showActivity()- " + mIsForeground );
    }

    private void hideActivity() {
        Log.d( TAG, "hideActivity()+ " + mIsForeground );
        if (mLaunchFrom == 3) {
            mIsForeground = false;
            Window window = getWindow();
            if (window != null ) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }

        mActionBarContainer.setVisibility( View.INVISIBLE );
        Log.d( TAG, "hideActivity()- " + mIsForeground );
    }

    private void enableHelpButton() {
        if ( mActionBarItemViewRight != null )
            mActionBarItemViewRight.setEnabled(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow+++");

        if (isApiLevelSupported(23)) {
            Log.d(TAG, "API >= 23");
            // Without the dangerous permissions, the request activity is started with the original
            // action and LaunchBy, and this method stops. The language check and service binding
            // are not reached from here.
            if (!checkPermission(mIsCarMode)) {
                Log.d(TAG, "wait for user to grant the dangerous permissions...");
                Intent intent = new Intent("com.htc.HTCSpeaker.overlayui.RequestPermissionActivity");
                intent.putExtra("isFromSpeakUI", true);
                intent.putExtra("AppAction", getIntent().getAction());
                intent.putExtra("LaunchBy", getIntent().getStringExtra("LaunchBy"));
                intent.putExtra("Extra_Dangerous_Permission_List", getDeniedPermissionList());
                startActivity(intent);
                return;
            }
        } else {
            Log.d(TAG, "API < 23");
        }

        // Region 3 requires agreeing to network usage before the language check. Otherwise the
        // check runs directly.
        if (isChinaProject())
            showNotifyDialogForNetworkUsage();
        else {
            checkLanguageSupport();
        }
        Log.d(TAG, "onAttachedToWindow---");
    }

    @Override
    protected void onPause() {
        Log.d( TAG, "onPause: " + mLaunchFrom );
        super.onPause();

        // Normally a pause tears everything down. After a voice-command launch with the screen off
        // or the keyguard up, onCreate sets the skip flag. The first pause then only drops the
        // wake lock and clears the flag, and the next pause releases as usual.
        if (!mIsSkippedFirstOnPause) {
            releaseResource();
            deinit();
        } else {
            if (mScreenOnWakeLock != null) {
                if (mScreenOnWakeLock.isHeld())
                    mScreenOnWakeLock.release();
                mScreenOnWakeLock = null;
            }
            mIsSkippedFirstOnPause = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d( TAG, "onDestroy: " + mLaunchFrom);

        // onPause has usually released already, and the guard keeps this from releasing twice.
        // deinit runs here only when onPause skipped it.
        if ( !mIsReleaseResource ) {
            releaseResource();
            deinit();
        }
    }

    private void showNotifyDialogForNetworkUsage() {
        String title = getString(android.R.string.dialog_alert_title);
        String msg = getString(R.string.dialog_network_usage);
        UserAgreeContent uaContent = new UserAgreeContent(title, msg, "", "", "");
        HtcUserAgreeDialog.launchUserAgreeDialog(this, new OnUserClickListener() {
            @Override
            public void onUserClick(int buttonId) {
                // 1 is the accept button
                if(buttonId == 1){
                    Log.i("YRDBG", "yes");
                    checkLanguageSupport();
                }
                else {
                    Log.i("YRDBG", "no");
                    // Any button id other than 1 finishes the activity.
                    finish();
                }
            }
        }, uaContent);
    }

    final void checkLanguageSupport() {
        int result = isSupportedLocaleEx(mContext, Locale.getDefault());
        // Each result ends one of three ways: the quick tip or service start on support, a
        // download or update dialog, or a toast followed by exit. RESULT_NOT_SUPPORT and any
        // unexpected value fall into the last branch.
        if (result == RESULT_SUPPORT) {
            Log.d(TAG, "support current language");
            showQuickTips();
        } else if (result == RESULT_GOT_NEW_VERSION) {
            Log.d(TAG, "got new version");
            // The dialog is posted through the handler rather than shown inline, so it is dropped
            // if resources were released meanwhile.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SHOW_DOWNLOAD_PAGE;
            msg.arg1 = TYPE_UPDATE_VERSION;
            mHandler.sendMessage(msg);
        } else if (result == RESULT_LANGPACK_DOWNLOADING) {
            Log.d(TAG, "language pack is downloading");
            String downloadingLangpack = getResources().getString(R.string.downloading_language_pack,
                    Locale.getDefault().getDisplayLanguage());
            Toast.makeText(mContext, downloadingLangpack, Toast.LENGTH_LONG).show();
            mHandler.sendEmptyMessage(MSG_EXIT_APP);
        } else if (result == RESULT_NOT_INSTALL) {
            Log.d(TAG, "language pack not install");
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SHOW_DOWNLOAD_PAGE;
            msg.arg1 = TYPE_NO_INSTALL;
            mHandler.sendMessage(msg);
        } else {
            Toast.makeText(mContext, R.string.unsupported_system_language, Toast.LENGTH_LONG).show();
            mHandler.sendEmptyMessage(MSG_EXIT_APP);
        }
    }

    private void releaseResource(){
        Log.d( TAG, "releaseResource:" );
        if ( !mIsReleaseResource ) {
            try {
                if (iuiServiceCallBack != null)
                    iuiServiceCallBack.releaseWakeLock();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Set before the queue is cleared, so a message posted after this point by a late
            // callback is still dropped in handleMessage. The flag also makes the body of this
            // method run at most once.
            mIsReleaseResource = true;
            mHandler.removeCallbacksAndMessages(null);
            try {
                if ( mService != null )
                    mService.unregActionCallback(onActionUpdate);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if ( mTips != null && mTips.isShowing() )
                mTips.dismiss();

            if (mActionBarContainer != null)
                mActionBarContainer.setVisibility(View.INVISIBLE);

            abandonAudioFocus();

            // Only unbinds if bindSpeakService ran. Unbinding a connection that was never bound
            // throws IllegalArgumentException.
            if (mIsServiceStarted) {
                unbindService(mServiceConn);
                mIsServiceStarted = false;
            }

            // Releasing always ends the activity, so any onPause that is not skipped closes the
            // whole session.
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");

        // Rebuilds a showing tip so it picks the width for the new orientation.
        if ( mTips != null && mTips.isShowing() ) {
            mTips.dismiss();
            genTips(getQuickTipName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) {
            Log.d( TAG, "onKeyDown: KEYCODE_VOLUME_DOWN" );
            AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            HashMap<String,Byte> volumePanelAliasMap = new HashMap<String,Byte>();
            Byte Vpanel_Alias_Title_From = (byte) 1;
            Byte Vpanel_Alias_Icon_From = (byte) 3;
            Byte Vpanel_No_Title = (byte) 1;
            Byte Vpanel_No_Setting = (byte) 1;

            volumePanelAliasMap.put("volumepanel_alias_title_from", Vpanel_Alias_Title_From);
            volumePanelAliasMap.put("volumepanel_alias_icon_from", Vpanel_Alias_Icon_From);
            volumePanelAliasMap.put("volumepanel_no_title", Vpanel_No_Title);
            volumePanelAliasMap.put("volumepanel_no_setting", Vpanel_No_Setting);

            // Follows the stream the service uses for speech, falling back to STREAM_MUSIC when
            // not bound or when the call fails. Returning true keeps the system from also
            // adjusting its default stream.
            int audio_stream = TTS_AUDIO_STREAM;
            try {
                if (mService != null) {
                    audio_stream = mService.getTTSAudioStreamType();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            aManager.adjustStreamVolume(audio_stream, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            Log.d( TAG, "adjustStreamVolume " + audio_stream );
            return true;
        } else if ( keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
            Log.d( TAG, "onKeyDown: KEYCODE_VOLUME_UP" );
            AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            HashMap<String,Byte> volumePanelAliasMap = new HashMap<String,Byte>();
            Byte Vpanel_Alias_Title_From = (byte) 1;
            Byte Vpanel_Alias_Icon_From = (byte) 3;
            Byte Vpanel_No_Title = (byte) 1;
            Byte Vpanel_No_Setting = (byte) 1;

            volumePanelAliasMap.put("volumepanel_alias_title_from", Vpanel_Alias_Title_From);
            volumePanelAliasMap.put("volumepanel_alias_icon_from", Vpanel_Alias_Icon_From);
            volumePanelAliasMap.put("volumepanel_no_title", Vpanel_No_Title);
            volumePanelAliasMap.put("volumepanel_no_setting", Vpanel_No_Setting);

            int audio_stream = TTS_AUDIO_STREAM;
            try {
                if (mService != null) {
                    audio_stream = mService.getTTSAudioStreamType();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            aManager.adjustStreamVolume(audio_stream, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            Log.d( TAG, "adjustStreamVolume " + audio_stream );
            return true;
        } else if ( keyCode == KeyEvent.KEYCODE_SHIFT_LEFT ) { //KEYCODE_SHIFT_LEFT for rotate right command
            Log.i( TAG, "KEYCODE_SHIFT_LEFT [rotate right]" );

            Log.d( TAG, "getListView().getChildCount() = " + getListView().getChildCount() );
            Log.d( TAG, "getListView().getCount() = " + getListView().getCount() );
            Log.d( TAG, "getListView().getFirstVisiblePosition() = " + getListView().getFirstVisiblePosition() );
            Log.d( TAG, "getListView().getLastVisiblePosition() = " + getListView().getLastVisiblePosition() );

            // Rotate right moves one item down. It wraps to the top when the list is hidden, empty
            // or already shows the last item. Example: with 10 items and last visible position 9
            // it jumps back to 0; with first visible 3 it scrolls to 4.
            boolean bFocusReset = false;
            if ( getListView() == null || getListView().getVisibility() == View.INVISIBLE || getListView().getChildCount() == 0 )
                bFocusReset = true;
            else if ( getListView().getChildCount() > 0 && getListView().getCount() == (getListView().getLastVisiblePosition() + 1) )
                bFocusReset = true;

            if ( bFocusReset ) {
                getListView().smoothScrollToPositionFromTop(0, 0);
                Log.d(TAG, "ListView position to the top");
            } else {
                getListView().smoothScrollToPositionFromTop(getListView().getFirstVisiblePosition()+1, 0);
                Log.d(TAG, "ListView position +1");
            }
            return true;
        } else if ( keyCode == KeyEvent.KEYCODE_TAB ) { //KEYCODE_TAB for rotate left command
            Log.i( TAG, "KEYCODE_TAB [rotate left]" );

            Log.d( TAG, "getListView().getChildCount() = " + getListView().getChildCount() );
            Log.d( TAG, "getListView().getCount() = " + getListView().getCount() );
            Log.d( TAG, "getListView().getFirstVisiblePosition() = " + getListView().getFirstVisiblePosition() );
            Log.d( TAG, "getListView().getLastVisiblePosition() = " + getListView().getLastVisiblePosition() );

            // Rotate left moves one item up and wraps to the bottom when the first item is
            // showing. Last visible equals child count minus one exactly when first visible is 0.
            // Example: 4 children at positions 0 to 3 jump to position getCount() - 1.
            boolean bFocusReset = false;
            if ( getListView() == null || getListView().getVisibility() == View.INVISIBLE || getListView().getChildCount() == 0 ) {
                bFocusReset = true;
            } else if ( getListView().getChildCount() > 0 && (getListView().getLastVisiblePosition() == (getListView().getChildCount() - 1)) ) {
                bFocusReset = true;
            }

            if ( bFocusReset ) {
                getListView().smoothScrollToPositionFromTop(getListView().getCount() - 1, 0);
                Log.d(TAG, "ListView position to the bottom");
            } else {
                getListView().smoothScrollToPositionFromTop(getListView().getFirstVisiblePosition()-1, 0);
                Log.d(TAG, "ListView position -1");
            }
            return true;
        } else if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER ) {
            Log.d( TAG, "KEYCODE_DPAD_CENTER" );
            HtcListView listView = getListView();
            if (null != listView) {
                // Selects whichever item sits at the top of the visible range, and no view is
                // passed to performItemClick.
                int selectIndex = listView.getFirstVisiblePosition();
                Log.d( TAG, "selectIndex = " + selectIndex );
                listView.performItemClick(null, selectIndex, listView.getAdapter().getItemId(selectIndex));
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initActionBarItemViewLeft() {
        mActionBarItemViewLeft = new ActionBarItemView(mContext);
        mActionBarItemViewLeft.setIcon(R.drawable.icon_btn_cancel_dark_l);
        mActionBarItemViewLeft.setOnClickListener(this);
        mActionBarItemViewLeft.setSupportMode(2);
        mActionBarItemViewLeft.setFocusable(true);
        mActionBarItemViewLeft.setContentDescription("");
    }

    private void initActionBarItemViewRight() {
        mActionBarItemViewRight = new ActionBarItemView(mContext);
        mActionBarItemViewRight.setIcon(R.drawable.icon_btn_help_dark_xl);
        mActionBarItemViewRight.setOnClickListener(this);
        mActionBarItemViewRight.setSupportMode(2);
        mActionBarItemViewRight.setFocusable(true);
        mActionBarItemViewRight.setContentDescription("");
        // Starts disabled, and the service enables it with code 308.
        mActionBarItemViewRight.setEnabled(false);
    }

    private void initActionBarModule() {
        initActionBarText();
        initActionBarItemViewLeft();
        // For launch id 3 no help button is built, so the field stays null and addEndView receives
        // null.
        if ( mLaunchFrom != 3 )
            initActionBarItemViewRight();
        mActionBarContainer.setUpdatingState(0);
        mActionBarContainer.addCenterView(mActionBarText);
        mActionBarContainer.setBackUpEnabled(false);
        mActionBarContainer.addStartView(mActionBarItemViewLeft);
        mActionBarContainer.addEndView(mActionBarItemViewRight);
    }

    private void initActionBarText() {
        mActionBarText = new b(mContext, 2);
        mActionBarText.setPrimaryText(R.string.customize_app_name);
    }

    private void showProgress() {
        Log.d( TAG, "showProgress()" );
        if ( mActionBarContainer != null )
            mActionBarContainer.setProgressVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        Log.d( TAG, "hideProgress()" );
        if ( mActionBarContainer != null )
            mActionBarContainer.setProgressVisibility(View.GONE);
    }

    private boolean requestAudioFocus() {
        boolean res = false;
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The flag records that a request was made, not that focus was granted. A second request
        // is a no-op returning false until abandonAudioFocus runs.
        if ( manager != null && !mbAudioFocusGained ) {
            mbAudioFocusGained = true;
            manager.requestAudioFocus(mOnAudioChanged, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            res = true;
        }
        Log.d( TAG, "requestAudioFocus:" + (res ? "Success" : "Fail") );
        return res;
    }

    private boolean abandonAudioFocus() {
        boolean res = false;
        AudioManager manager;
        // Abandons only after a request, otherwise returns false.
        if ( mbAudioFocusGained && ( manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE) ) != null ) {
            mbAudioFocusGained = false;
            manager.abandonAudioFocus(mOnAudioChanged);
            res = true;
        }
        Log.d( TAG, "abandonAudioFocus:" + ( res ? "Success" : "Fail" ) );
        return res;
    }

    private String getQuickTipName() {
        String quickTipName = "";
        // Launch id 1 uses its own tip key, so the phone tip and the general tip are each shown
        // and cleared separately.
        if ( mLaunchFrom == 1) {
            quickTipName = "com.htc.HTCSpeaker.Tips_LaunchByPhone";
        } else {
            quickTipName = "com.htc.HTCSpeaker.Tips";
        }
        Log.d(TAG, "getQuickTipName: " + quickTipName);
        return quickTipName;
    }

    private void showQuickTips() {
        String quickTipName = getQuickTipName();
        boolean showTips = false;
        try {
            showTips = HtcWrapSettings.System.getQuickTipFlag(getContentResolver(), quickTipName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d( TAG, "showQuickTips " + showTips );

        // If the flag is off or reading it failed, the service starts immediately. Otherwise
        // binding waits for the user to dismiss the tip.
        if ( showTips ) {
            genTips(quickTipName);
        } else {
            mHandler.sendEmptyMessage(MSG_START_SERVICE);
        }
    }

    private void genTips(final String quickTipName) {
        Log.d( TAG, "genTips: " + quickTipName );
        mTips = new QuickTipPopup(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTips.setMaxWidth(TIPS_MAX_WIDTH_LAND);
        }

        mTips.setText(genQuickTipsText());
        mTips.setExpandDirection(2);
        mTips.setBackgroundColor(getResources().getColor(R.color.quick_tips_background));
        mTips.setOnUserDismissListener(new PopupBubbleWindow.a() {
            @Override
            public void onDismiss() {
                // Dismissing starts the service and clears the flag, so this tip is not shown on
                // later launches.
                mHandler.sendEmptyMessage(MSG_START_SERVICE);
                mTips.dismiss();
                cleanQuickTipsFlag(quickTipName);
            }
        });

        Window window = getWindow();
        if ( window != null )
            mTips.showAtLocation(window.getDecorView(), Gravity.CENTER, 0, 0);
    }

    final void cleanQuickTipsFlag(String quickTipName) {
        Log.d(TAG, "cleanQuickTipsFlag: " + quickTipName);
        try{
            HtcWrapSettings.System.disableQuickTipFlag(getContentResolver(), quickTipName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String genQuickTipsText() {
        String googleStr ="";
        if ( isGoogleVoiceRecognitionExist() ) {
            // Both %s placeholders receive a literal quote mark. The Google line appears only when
            // some activity handles speech recognition.
            String s1 = String.format(getResources().getString(R.string.action_googlec_search), "\"", "\"");
            googleStr = s1 + "\n";
        }

        String Text = "";
        // Launch id 1 gets the shorter phone list, without play, find or Google lines.
        if ( mLaunchFrom == 1 ) {
            String title = getResources().getString(R.string.tips_title_dialer);
            String exam = getResources().getString(R.string.tips_example);
            String call = getResources().getString(R.string.action_call_tips_c);
            String cancel = getResources().getString(R.string.action_cancel);
            String s1 = String.format(cancel, "\"", "\"");
            String turnOff = getResources().getString(R.string.action_turn_off);
            String s2 = String.format(turnOff, "\"", "\"");
            Text = title + "\n\n" + exam + "\n" + call + "\n" + s1 + "\n" + s2;
        } else {
            boolean bSupportedFind = MetaDataInfo.isEngineFindCommandSupported(this);
            Log.d( TAG, "genQuickTipsText: isEngineFindCommandSupported = " + bSupportedFind);

            String title = getResources().getString(R.string.tips_title);
            String exam = getResources().getString(R.string.tips_example);
            String call = getResources().getString(R.string.action_call_tips_c);
            String play = getResources().getString(R.string.action_play_tips_c);
            String find = getResources().getString(R.string.action_navigate_tips_c);
            // When the engine supports find, its example replaces the navigate example.
            if ( bSupportedFind ) {
                find = getResources().getString(R.string.action_find_tips_c);
            }
            String cancel = getResources().getString(R.string.action_help_tips_c);
            String s1 = String.format(getResources().getString(R.string.action_cancel), "\"", "\"");
            Text = title+"\n\n"+exam+"\n"+call+"\n"+play+"\n"+find+"\n"+googleStr+cancel+"\n"+s1;
        }
        return Text;
    }

    @Override
    public void onClick(View v) {
        if ( v.equals(mActionBarItemViewRight) ) {
            if (mService != null) {
                try {
                    mService.callHelp();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else if ( v.equals(mActionBarItemViewLeft) ) {
            // The cancel button just finishes, and teardown happens in onPause or onDestroy.
            finish();
        }
    }

    private void bindSpeakService() {
        Log.d(TAG, "bindSpeakService+++");
        // Set before binding, so releaseResource unbinds this connection even if
        // onServiceConnected never arrives.
        mIsServiceStarted = true;
        Intent intent = new Intent("com.htc.HTCSpeaker.overlayui.HtcSpeakerUiService.BIND_ACTION");
        intent.setPackage("com.htc.HTCSpeaker");
        intent.putExtra("theme_color", getThemeColors());
        intent.putExtra("launch_from", mLaunchFrom);
        intent.putExtra("isKeyguardSecure", mIsKeyguardSecure);
        intent.putExtra("isKeyguardShow", mIsKeyguardShow);
        intent.putExtra("isLockscreenDisable", mIsNoLockScreen);
        intent.putExtra("isForeground", mIsForeground);
        intent.putExtra("action", getIntent().getAction());
        bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);

        // The service already got isForeground through the extra. bindService returns before
        // onServiceConnected runs, so clearing the flag here means the connection callback does
        // not call showUI for launch id 3. The exception is when showActivity has set the flag
        // again in the meantime.
        if (mLaunchFrom == 3 && mIsForeground)
            mIsForeground = false;
        Log.d(TAG, "bindSpeakService---");
    }

    private int isSupportedLocaleEx(Context c, Locale loc) {
        // Stays RESULT_NOT_SUPPORT on a null argument, a missing engine class or method, or a null
        // or non-Integer return. That value makes checkLanguageSupport toast and exit.
        int result = RESULT_NOT_SUPPORT;

        if (c != null && loc != null) {
            try {
                Class<?> clazz = getNGFServiceClass(c);
                if (clazz == null) {
                    Log.d(TAG, "Can not find NGFService");
                } else {
                    // A missing method surfaces as NoSuchMethodException and is handled by the
                    // catch below.
                    Method method = clazz.getMethod("isSupportedLocaleEx", Context.class, Locale.class);
                    if (method == null) {
                        Log.d(TAG, "Can not find isSupportedLocaleEx");
                    } else {
                        // Invoking with a null receiver requires the engine method to be static.
                        result = (Integer) method.invoke(null, c, loc);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "isSupportedLocaleEx: argument is wrong");
        }

        return result;
    }

    /**
     * Shared by all instances for the life of the process. It is built once from the first
     * sourceDir seen and reused afterwards.
     */
    private static PathClassLoader mPathClassLoader;

    private Class<?> getNGFServiceClass(Context c) {
        Class<?> result = null;

        try {
            String packagePath = c.getPackageManager().getApplicationInfo("com.htc.HTCSpeaker", 0).sourceDir;
            if (mPathClassLoader == null) {
                // Loads engine classes straight from the speaker package's APK. Its parent is the
                // system class loader, so classes loaded by this app's own loader are not visible
                // to it.
                mPathClassLoader = new PathClassLoader(packagePath, ClassLoader.getSystemClassLoader());
            }
            // initialize=true runs the class's static initializers on first load. A missing
            // package or a missing class both yield null.
            result = Class.forName("com.htc.HTCSpeaker.NGFService", true, mPathClassLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    final void startDownloadLangPack(Context c, Locale loc, ResultReceiver rec) {
        if (c != null && loc != null) {
            try {
                Class<?> clazz = getNGFServiceClass(c);
                if (clazz == null) {
                    Log.d(TAG, "Can not find NGFService");
                } else {
                    Method method = clazz.getMethod("startDownloadLangPack", Context.class, Locale.class, ResultReceiver.class);
                    if (method == null) {
                        Log.d(TAG, "Can not find startDownloadLangPack");
                    } else {
                        // Callers pass a null ResultReceiver, so download progress is not reported
                        // back here.
                        method.invoke(null, c, loc, rec);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "startDownloadLangPack: argument is wrong");
        }
    }

    private boolean isIFlyEngine(Context c) {
        boolean result = false;

        try {
            Class<?> clazz = getNGFServiceClass(c);
            if (clazz == null) {
                Log.d(TAG, "Can not find NGFService");
            } else {
                Method method = clazz.getMethod("isIFlyEngine");
                if (method == null) {
                    Log.d(TAG, "Can not find isIFlyEngine");
                } else {
                    // Returns false on any failure.
                    result = (Boolean) method.invoke(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private boolean isChinaProject() {
        boolean result = false;
        HtcWrapCustomizationManager mCustomMgr = new HtcWrapCustomizationManager();
        // Reads the "region" integer from the "System" customization, defaulting to 0 when absent.
        int region = mCustomMgr.getCustomizationReader("System", 1, false).readInteger("region", 0);

        if (region == 3) {
            result = true;
        }

        return  result;
    }

    private boolean isGoogleVoiceRecognitionExist() {
        PackageManager pm = mContext.getPackageManager();
        Intent intentGoogleSearch = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        List<ResolveInfo> list = pm.queryIntentActivities(intentGoogleSearch,0);
        return list.size() != 0;
    }

    /**
     * Only mobile and Wi-Fi are counted, and any other transport reports no data. A null
     * NetworkInfo counts as disconnected.
     */
    private boolean isDataAvailable() {
        boolean result = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((mobNet != null && mobNet.isConnected()) || (wifiNet != null && wifiNet.isConnected())) {
            result = true;
        }

        return result;
    }

    private void showInfoDialog(int type) {
        // Without mobile or Wi-Fi, both download types show the network dialog instead, whose
        // positive button opens system Settings. Every button of every dialog finishes the
        // activity, and none is cancelable. Types other than TYPE_NO_INSTALL and
        // TYPE_UPDATE_VERSION show nothing.
        if ((type == TYPE_NO_INSTALL || type == TYPE_UPDATE_VERSION) && !isDataAvailable()) {
            String title = getResources().getString(R.string.network_not_available_title);
            HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(R.string.network_not_available_content);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.network_not_available_No, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setPositiveButton(R.string.network_not_available_Yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setIsAutoMotive(mIsCarMode);
            builder.show();
        } else if (type == TYPE_NO_INSTALL) {
            String title = String.format(getResources().getString(R.string.download_db_title),
                    Locale.getDefault().getDisplayLanguage()) + "?";
            HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(R.string.download_db_content);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.no_db_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setPositiveButton(R.string.download_db_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Starts the download and exits right away without awaiting the result.
                    startDownloadLangPack(mContext, Locale.getDefault(), null);
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setIsAutoMotive(mIsCarMode);
            builder.show();
        } else if (type == TYPE_UPDATE_VERSION) {
            String title = String.format(getResources().getString(R.string.update_db_title),
                    Locale.getDefault().getDisplayLanguage()) + "?";
            HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(R.string.update_db_content);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.no_db_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setPositiveButton(R.string.download_db_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownloadLangPack(mContext, Locale.getDefault(), null);
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setIsAutoMotive(mIsCarMode);
            builder.show();
        }
    }

    private ActionBarExt mActionBarExt = null;
    private ActionBarContainer mActionBarContainer = null;
    private ActionBarItemView mActionBarItemViewLeft = null;
    private ActionBarItemView mActionBarItemViewRight = null;
    private b mActionBarText = null;

    Context mContext = null;
    private AudioManager.OnAudioFocusChangeListener mOnAudioChanged = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange:" + focusChange);
        }
    };

    private ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d( TAG, "onServiceConnected" );
            if ( service != null ) {
                mService = IUIService.Stub.asInterface(service);
                try {
                    mActionCallback = onActionUpdate;
                    mService.regActionCallback(onActionUpdate);
                    mService.regUIServiceCallback(iuiServiceCallBack);
                    Log.d( TAG, "mIsForeground = " + mIsForeground );
                    // Launch id 3 normally arrives here with mIsForeground already cleared by
                    // bindSpeakService.
                    if (mIsForeground)
                        mService.showUI();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d( TAG, "onServiceDisconnected" );
            // Callbacks are not re-registered here, so the activity runs without a service until
            // it is released.
            mService = null;
        }
    };

    ActionUpdateCallback onActionUpdate = new ActionUpdateCallback();

    /**
     * Binder calls from the service arrive on a binder thread, not the main thread. Each known
     * code is therefore only forwarded to mHandler, and the UI work runs on the thread that
     * created it. Codes outside 301 to 308 are ignored.
     */
    class ActionUpdateCallback extends IActionCallback.Stub {
        private ActionUpdateCallback() {}

        @Override
        public void onActionUpdate(int action) {
            Log.d(TAG, "onActionUpdate "+ action);
            switch ( action ) {
                case 301:
                    mHandler.sendEmptyMessage(MSG_EXIT_APP);
                    break;
                case 302:
                    mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                    break;
                case 303:
                    mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    break;
                case 304:
                    mHandler.sendEmptyMessage(MSG_REQUEST_AUDIO_FOCUS);
                    break;
                case 305:
                    mHandler.sendEmptyMessage(MSG_ABANDON_AUDIO_FOCUS);
                    break;
                case 306:
                    mHandler.sendEmptyMessage(MSG_SHOW_ACTIVITY);
                    break;
                case 307:
                    mHandler.sendEmptyMessage(MSG_HIDE_ACTIVITY);
                    break;
                case 308:
                    mHandler.sendEmptyMessage(MSG_ENABLE_HELP);
                    break;
                default:
                    break;
            }
        }
    }
}
