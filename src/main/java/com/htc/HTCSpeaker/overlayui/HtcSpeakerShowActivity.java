/*
 * Hosts the speaker overlay screen and decides whether it may start the voice UI service. onCreate
 * reads the launch extras and works out whether the window may show over the keyguard. It builds
 * the action bar, then takes one of three paths: it hands off to a permission activity, shows a
 * network-usage agreement, or checks locale support through a class loaded by reflection from the
 * com.htc.HTCSpeaker APK. Once the locale is supported, the activity binds to the UI service and
 * passes its lock state as extras. The service reports status codes through ActionUpdateCallback;
 * these become MsgHandler messages, which run the UI work on the main thread. releaseResource
 * tears everything down once, and the mIsReleaseResource flag it sets also makes MsgHandler drop
 * any messages still queued.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HtcSpeakerShowActivity extends BaseSpeakerActivity implements
		View.OnClickListener {
	static String TAG = "HtcSpeakerShowActivity";
	/**
	 * Result codes returned by the reflected isSupportedLocaleEx; checkLanguageSupport branches on
	 * them, and any value it does not match falls into the unsupported branch.
	 */
	private static final int RESULT_SUPPORT = 0;
	private static final int RESULT_NOT_INSTALL = 1;
	private static final int RESULT_NOT_SUPPORT = 2;
	private static final int RESULT_GOT_NEW_VERSION = 3;
	private static final int RESULT_LANGPACK_DOWNLOADING = 4;
	private static final int TTS_AUDIO_STREAM = 3;
	/**
	 * Sent as msg.arg1 with MSG_SHOW_DOWNLOAD_PAGE and read back by showInfoDialog to choose
	 * between the install dialog and the update dialog.
	 */
	private static final int TYPE_NO_INSTALL = 0;
	private static final int TYPE_UPDATE_VERSION = 1;
	/**
	 * Action of the sticky cover broadcast that checkIfNoScreenLock reads; KEY_STATE is the
	 * boolean extra taken from it.
	 */
	static public final String ACTION_COVERSTATE_CHANGED = "com.htc.cover.closed";
	static public final String ACTION_EVENT_UPDATE = "com.htc.cover.eventUpdate";
	static public final String KEY_STATE = "state";
	/**
	 * What codes handled by MsgHandler; ActionUpdateCallback maps service statuses 301 to 308 onto
	 * them, and MSG_START_SERVICE comes from the quick-tips path instead.
	 */
	public static final int MSG_SHOW_PROGRESS = 101;
	public static final int MSG_HIDE_PROGRESS = 102;
	public static final int MSG_EXIT_APP = 103;
	public static final int MSG_REQUEST_AUDIO_FOCUS = 104;
	public static final int MSG_ABANDON_AUDIO_FOCUS = 105;
	private static final int MSG_SHOW_DOWNLOAD_PAGE = 107;
	private static final int MSG_START_SERVICE = 106;
	private static final int MSG_SHOW_ACTIVITY = 108;
	private static final int MSG_HIDE_ACTIVITY = 109;
	private static final int MSG_ENABLE_HELP = 110;
	/**
	 * Broadcast by sendLaunchNotification with isLaunched true after binding and false during
	 * teardown.
	 */
	private static final String SPEAK_LAUNCH_BROADCAST_ACTION = "com.htc.HTCSpeaker.QC_STATUS";
	/**
	 * Secure-settings key that lets a secure keyguard still allow the foreground UI in
	 * checkIfNoScreenLock.
	 */
	private static final String BYPASS_LOCKSCREEN = "lockscreen.htc.types.bypasslockscreen";
	/**
	 * Pixel width read from resources in onCreate and applied to the tips popup only in landscape.
	 */
	private int TIPS_MAX_WIDTH_LAND;
	private View background;
	/**
	 * Set true just before bindService; releaseResource calls unbindService only while it is true,
	 * then clears it so the unbind happens at most once.
	 */
	private boolean mIsServiceStarted = false;
	private boolean mIsCoveredByDotMatrix;
	private boolean mIsNoLockScreen;
	/**
	 * Pairs requestAudioFocus with abandonAudioFocus, so a repeated request status does not
	 * request focus twice and abandon runs only after a request.
	 */
	private boolean mbAudioFocusGained = false;
	/**
	 * Once true, releaseResource becomes a no-op, onDestroy skips teardown and MsgHandler ignores
	 * every message.
	 */
	private boolean mIsReleaseResource;
	/**
	 * mIsGotFocus and mIsResume are sampled together in onPause to decide whether a launch with id
	 * 3 should tear down.
	 */
	private boolean mIsGotFocus;
	private boolean mIsResume;
	QuickTipPopup mTips;
	/**
	 * Main-thread handler; binder callbacks post here instead of touching views directly.
	 */
	final MsgHandler mHandler = new MsgHandler(this);
	private final String ACCESSIBILITY_CONTENT_DESCRIPTION = "Should be set by AP";
	private ActionBarExt mActionBarExt = null;
	private ActionBarContainer mActionBarContainer = null;
	private ActionBarItemView mActionBarItemViewLeft = null;
	private ActionBarItemView mActionBarItemViewRight = null;
	private b mActionBarText = null;
	Context mContext = null;
	/**
	 * Set in onPause; if the pause comes before the service connects, onServiceConnected passes it
	 * to the service.
	 */
	boolean mIsReceivedPause;
	/**
	 * Static, so one loader is built on the first reflective lookup and reused by later lookups,
	 * including those from later instances of this activity.
	 */
	private static PathClassLoader mPathClassLoader = null;

	/**
	 * Passed to both requestAudioFocus and abandonAudioFocus; a focus change is only logged and
	 * changes no state here.
	 */
	private AudioManager.OnAudioFocusChangeListener mOnAudioChanged = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			Log.d(TAG, "onAudioFocusChange:" + focusChange);
		}
	};

	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			// A null binder is ignored and mService stays unset, so the methods that check
			// mService for null simply skip their service calls.
			if (service != null) {
				mService = IUIService.Stub.asInterface(service);
				try {
					// The same callback instance is kept so releaseResource can unregister exactly
					// what was registered here.
					mActionCallback = onActionUpdate;
					mService.regActionCallback(onActionUpdate);
					mService.regUIServiceCallback(iuiServiceCallBack);
					Log.d(TAG, "mIsForeground = " + mIsForeground);
					// mIsForeground is already decided by checkIfNoScreenLock, so the UI is shown
					// at once when the activity may appear over the lock screen.
					if (mIsForeground) {
						mService.showUI();
					}
					// Replays a pause that happened before the connection finished.
					if (mIsReceivedPause) {
						mService.setIsReceivedPause(mIsReceivedPause);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected");
			mService = null;
		}
	};

	@Override
	public LinearLayout getLayout() {
		// Returns the root view with id background, the same view painted black in onCreate.
		return (LinearLayout) findViewById(R.id.background);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate+++");
		ActionController actionController = ActionController.getInstance();
		Intent startIntent = getIntent();
		if (startIntent != null) {
			String launchBy = startIntent.getStringExtra("LaunchBy");
			// The LaunchBy extra is turned into a numeric launch id by ActionController; without
			// an intent, the id comes from a null extra instead.
			mLaunchFrom = actionController.getLaunchId(launchBy);
			mIsKeyguardShow = startIntent.getBooleanExtra("isKeyguardShow",
					false);
			mIsKeyguardSecure = startIntent.getBooleanExtra("isKeyguardSecure",
					false);
			mIsNoLockScreen = startIntent.getBooleanExtra("isLockscreenDisable",
					false);
			Log.d(TAG, "mIsKeyguardShow:" + mIsKeyguardShow
					+ ", mIsKeyguardSecure:" + mIsKeyguardSecure);
			// Must run after the keyguard extras are read, because it derives mIsForeground from
			// them.
			checkIfNoScreenLock();

			String action = startIntent.getAction();
			if (action != null) {
				boolean equal = action.equals("com.htc.HTCSpeaker.HtcSpeakLauncher");
				if (equal) {
					Log.d(TAG, "action is HtcSpeakLauncher");
				}
			}
		} else {
			mLaunchFrom = actionController.getLaunchId(null);

		}

		// Theme and the no-animation style are applied before setContentView so the inflated
		// layout picks them up.
		HtcCommonUtil.initTheme(this, 0);
		Resources.Theme theme = this.getTheme();
		int removeAnim_id = R.style.RemoveAnimation;
		theme.applyStyle(removeAnim_id, true);
		setContentView(R.layout.main_actionbar_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		background = (View) findViewById(R.id.background);
		background.setBackgroundColor(0xFF000000);

		super.init();

		Resources resource = getResources();
		TIPS_MAX_WIDTH_LAND = resource
				.getDimensionPixelSize(R.dimen.tips_max_width_land);
		mContext = getApplicationContext();

		mActionBarExt = new ActionBarExt(this, getActionBar());
		mActionBarContainer = mActionBarExt.getCustomContainer();
		// Any leftover children are removed, so the next check passes and the action bar module is
		// rebuilt on each create.
		if (mActionBarContainer.getChildCount() != 0) {

			mActionBarContainer.removeAllViews();
		}

		if (mActionBarContainer.getChildCount() == 0) {
			mActionBarContainer.setBackUpEnabled(true);
			mActionBarContainer.setSupportMode(2);
			mActionBarContainer.setVisibility(View.INVISIBLE);
			initActionBarModule();
		}
		mActionBarContainer.setVisibility(View.VISIBLE);

		// On API 23 and later, missing dangerous permissions send the user to the permission
		// activity with the launch extras and the denied list. The early return means this
		// instance neither checks the language nor binds the service.
		if (isApiLevelSupported(23)) {
			Log.d(TAG, "API >= 23");
			if (!checkPermission(false)) {
				Log.d(TAG, "wait for user to grant the dangerous permissions...");
				final String REQUEST_PERMISSION_ACTIVITY = "com.htc.HTCSpeaker.overlayui.RequestPermissionActivity";
				final String EXTRA_IS_FROM_SPEAK = "isFromSpeakUI";
				final String EXTRA_APPACTION = "AppAction";
				final String EXTRA_LAUNCHBY = "LaunchBy";
				final String EXTRA_DEPENDENT_PERMISSION = "Extra_Dangerous_Permission_List";
				Intent grantIntent = new Intent(REQUEST_PERMISSION_ACTIVITY);
				grantIntent.putExtra(EXTRA_IS_FROM_SPEAK, true);
				grantIntent.putExtra(EXTRA_APPACTION, getIntent().getAction());
				grantIntent.putExtra(EXTRA_LAUNCHBY,
						startIntent.getStringExtra("LaunchBy"));
				grantIntent.putExtra("isKeyguardShow", mIsKeyguardShow);
				grantIntent.putExtra("isKeyguardSecure", mIsKeyguardSecure);
				grantIntent.putExtra("isLockscreenDisable", mIsNoLockScreen);

				String[] deniedPermissions = getDeniedPermissionList();

				grantIntent.putExtra(EXTRA_DEPENDENT_PERMISSION,
						deniedPermissions);
				startActivity(grantIntent);
				return;
			}
		} else {
			Log.d(TAG, "API < 23");
		}

		// In the China region the user must accept the network-usage dialog first; elsewhere the
		// language check runs straight away.
		if (isChinaProject()) {
			showNotifyDialogForNetworkUsage();
		} else {
			checkLanguageSupport();
		}

		Log.d(TAG, "onCreate---");
	}

	/**
	 * Asks the reflected engine whether the default locale is supported and routes the answer. For
	 * example, a result of 3 (RESULT_GOT_NEW_VERSION) posts MSG_SHOW_DOWNLOAD_PAGE with arg1
	 * TYPE_UPDATE_VERSION, and MsgHandler then calls showInfoDialog(1) to offer the update.
	 */
	final void checkLanguageSupport() {
		int isSupported = isSupportedLocaleEx(mContext, Locale.getDefault());
		if (isSupported == RESULT_SUPPORT) {
			Log.d(TAG, "support current language");
			// HTC Speaker OverlayUI Service
			keepGoing();
		} else if (isSupported == RESULT_GOT_NEW_VERSION) {
			Log.d(TAG, "got new version");
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SHOW_DOWNLOAD_PAGE;
			msg.arg1 = TYPE_UPDATE_VERSION;
			mHandler.sendMessage(msg);

		} else if (isSupported == RESULT_LANGPACK_DOWNLOADING) {
			Log.d(TAG, "language pack is downloading");
			// The toast names the language in its own display form, then the app exits through the
			// handler.
			String language = Locale.getDefault().getDisplayLanguage();
			String displayLanguage = getResources().getString(
					R.string.downloading_language_pack, language);
			Toast.makeText(mContext, displayLanguage, Toast.LENGTH_LONG).show();
			mHandler.sendEmptyMessage(MSG_EXIT_APP);
		} else if (isSupported == RESULT_NOT_INSTALL) {
			Log.d(TAG, "language pack not install");
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SHOW_DOWNLOAD_PAGE;
			msg.arg1 = TYPE_NO_INSTALL;
			mHandler.sendMessage(msg);
		} else {
			Toast.makeText(mContext, R.string.unsupported_system_language,
					Toast.LENGTH_LONG).show();
			mHandler.sendEmptyMessage(MSG_EXIT_APP);
		}

	}

	/**
	 * Binds first, then announces the launch to receivers of the status broadcast.
	 */
	private void keepGoing() {
		bindSpeakService();
		sendLaunchNotification(true);
	}

	/**
	 * The dialog carries FLAG_SHOW_WHEN_LOCKED so it can appear over the keyguard. A click value
	 * of 1 continues to the language check, and any other value finishes the activity.
	 */
	private void showNotifyDialogForNetworkUsage() {
		UserAgreeContent content = new UserAgreeContent(
				this.getString(android.R.string.dialog_alert_title),
				this.getString(R.string.dialog_network_usage), "", "", "");
		Log.d(TAG, "launchUserAgreeDialogWithWindowsFlag + FLAG_SHOW_WHEN_LOCKED");
		HtcUserAgreeDialog.launchUserAgreeDialogWithWindowsFlag(this,
				new OnUserClickListener() {

					@Override
					public void onUserClick(int which) {
						if (which == 1) {
							Log.i("DEVDBG", "yes");
							checkLanguageSupport();
						} else {
							Log.i("DEVDBG", "no");
							finish();
						}
					}

				}, content, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	/**
	 * The permission argument limits delivery to receivers holding com.htc.permission.APP_DEFAULT.
	 */
	private void sendLaunchNotification(boolean isLaunched) {
		Intent it = new Intent();
		it.setAction(SPEAK_LAUNCH_BROADCAST_ACTION);
		it.putExtra("isLaunched", isLaunched);
		sendBroadcast(it, "com.htc.permission.APP_DEFAULT");
	}

	/**
	 * registerReceiver with a null receiver only returns the current sticky cover intent. If the
	 * device is covered or the keyguard is not showing, the result is foreground. A shown,
	 * non-secure keyguard gives false. A shown, secure keyguard gives true only when the bypass
	 * setting is on; for example, shown=true, secure=true, bypass=false yields false.
	 */
	private void checkIfNoScreenLock() {
		Log.d(TAG, "checkIfNoScreenLock +++");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_COVERSTATE_CHANGED);
		Intent cover = registerReceiver(null, intentFilter);
		if (cover != null) {
			mIsCoveredByDotMatrix = cover.getBooleanExtra(KEY_STATE, false);
		} else {
			mIsCoveredByDotMatrix = false;
		}
		Log.d(TAG, "mIsCoveredByDotMatrix = " + mIsCoveredByDotMatrix);
		if (!mIsCoveredByDotMatrix) {
			if (mIsKeyguardShow) {
				if (mIsKeyguardSecure) {
					mIsForeground = false;
					Log.d(TAG, "isKeyguardSecure");
					boolean isByPassLockscreen = SettingUtils.Secure.getBoolean(
							getContentResolver(), BYPASS_LOCKSCREEN, false);
					if (isByPassLockscreen) {
						Log.d(TAG, "isByPassLockscreen");
						mIsForeground = true;
					}
				} else {
					mIsForeground = false;
				}
			} else {
				Log.d(TAG, "!isShowingAndNotHidden");
				mIsForeground = true;
			}
		} else {
			mIsForeground = true;
		}
		Log.d(TAG, "mIsForeground = " + mIsForeground);
	}

	private void showDownloadPage(int type) {
		showInfoDialog(type);
	}

	/**
	 * For launch id 3 it also marks the activity foreground and lets the window show when locked;
	 * for every launch it makes the action bar visible and asks the service to show its UI.
	 */
	private void showActivity() {
		Log.d(TAG, "showActivity()+ " + mIsForeground);
		if (mLaunchFrom == 3) {
			mIsForeground = true;
			Window window = getWindow();
			if (window != null) {
				window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}
		mActionBarContainer.setVisibility(View.VISIBLE);
		try {
			mService.showUI();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "showActivity()- " + mIsForeground);
	}

	/**
	 * Mirrors showActivity for the window flag and the action bar, but makes no service call.
	 */
	private void hideActivity() {
		Log.d(TAG, "hideActivity()+ " + mIsForeground);
		if (mLaunchFrom == 3) {
			mIsForeground = false;
			Window window = getWindow();
			if (window != null) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}
		mActionBarContainer.setVisibility(View.INVISIBLE);

		Log.d(TAG, "hideActivity()- " + mIsForeground);
	}

	private void enableHelpButton() {
		// The help view exists only when the launch id is not 3, hence the null check.
		if (mActionBarItemViewRight != null) {
			mActionBarItemViewRight.setEnabled(true);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, "onAttachedToWindow+++");
		if (mLaunchFrom != 3) {
			Log.d(TAG, "onAttachedToWindow---");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Stored before the super call so onPause sees the latest focus state.
		mIsGotFocus = hasFocus;
		super.onWindowFocusChanged(hasFocus);
		Log.d(TAG, "onWindowFocusChanged=" + hasFocus);
	}

	@Override
	protected void onResume() {
		mIsResume = true;
		super.onResume();
		Log.d(TAG, "onResume " + mIsResume + ", " + mIsGotFocus);
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause+++ " + mIsResume + ", " + mIsGotFocus);
		super.onPause();
		mIsReceivedPause = true;
		// For any launch id other than 3, every pause tears down and finishes. For id 3, teardown
		// happens only when the activity was both resumed and focused, so a pause without both
		// keeps it alive.
		if (mLaunchFrom != 3) {
			releaseResource();
		} else {
			if (mIsResume && mIsGotFocus) {
				releaseResource();
				deinit();
				finish();
			}
		}

		// Reset so a later pause that was not preceded by onResume does not count as a resumed
		// pause.
		mIsResume = false;
		Log.d(TAG, "onPause--- " + mIsResume + ", " + mIsGotFocus);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy: " + mLaunchFrom);
		// Fallback teardown for a destroy that was not preceded by releaseResource.
		if (!mIsReleaseResource) {
			releaseResource();
			deinit();
		}
		super.onDestroy();
	}

	/**
	 * Tears down in a fixed order: release the wake lock, set the flag, clear the handler queue,
	 * unregister the action callback, dismiss the tips, hide the action bar, drop audio focus,
	 * unbind, broadcast isLaunched false, and finish. Setting the flag before clearing the queue
	 * means anything posted afterwards is ignored by MsgHandler. deinit is left to the callers.
	 */
	private void releaseResource() {
		Log.d(TAG, "releaseResource:");
		if (!mIsReleaseResource) {
			try {
				if (iuiServiceCallBack != null) {
					iuiServiceCallBack.releaseWakeLock();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mIsReleaseResource = true;
			mHandler.removeCallbacksAndMessages(null);

			try {
				if (mService != null) {
					mService.unregActionCallback(onActionUpdate);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (mTips != null && mTips.isShowing()) {
				mTips.dismiss();
			}
			if (mActionBarContainer != null) {
				mActionBarContainer.setVisibility(View.INVISIBLE);
			}
			abandonAudioFocus();
			if (mIsServiceStarted) {
				unbindService(mServiceConn);
				mIsServiceStarted = false;
			}
			sendLaunchNotification(false);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged");
		// The tips are rebuilt rather than kept, because genTips reads the current orientation to
		// choose the popup width.
		if (mTips != null && mTips.isShowing()) {
			mTips.dismiss();
			genTips();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys adjust the stream the service reports for speech output; if the service is
		// unbound or the call fails, it uses stream 3. Returning true consumes the key so the
		// default volume handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Log.d(TAG, "onKeyDown: KEYCODE_VOLUME_DOWN");
			AudioManager audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
			int streamType = 3;
			final String EXTRA_TITLE_FROM = "volumepanel_alias_title_from";
			final String EXTRA_ICON_FROM = "volumepanel_alias_icon_from";
			final String EXTRA_NO_TITLE = "volumepanel_no_title";
			final String EXTRA_NO_SETTING = "volumepanel_no_setting";
			byte DEFAULT_STREAM = 3;
			HashMap<String, Byte> map = new HashMap<String, Byte>();
			map.put(EXTRA_TITLE_FROM, (byte) 1);
			map.put(EXTRA_ICON_FROM, DEFAULT_STREAM);
			map.put(EXTRA_NO_TITLE, (byte) 1);
			map.put(EXTRA_NO_SETTING, (byte) 1);
			try {
				if (mService != null) {
					streamType = mService.getTTSAudioStreamType();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			audiomanager.adjustStreamVolume(streamType,
					AudioManager.ADJUST_LOWER, 1);
			Log.d(TAG, "adjustStreamVolume " + streamType);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			Log.d(TAG, "onKeyDown: KEYCODE_VOLUME_UP");
			AudioManager audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
			int streamType = 3;
			final String EXTRA_TITLE_FROM = "volumepanel_alias_title_from";
			final String EXTRA_ICON_FROM = "volumepanel_alias_icon_from";
			final String EXTRA_NO_TITLE = "volumepanel_no_title";
			final String EXTRA_NO_SETTING = "volumepanel_no_setting";
			byte DEFAULT_STREAM = 3;
			HashMap<String, Byte> map = new HashMap<String, Byte>();
			map.put(EXTRA_TITLE_FROM, (byte) 1);
			map.put(EXTRA_ICON_FROM, DEFAULT_STREAM);
			map.put(EXTRA_NO_TITLE, (byte) 1);
			map.put(EXTRA_NO_SETTING, (byte) 1);
			try {
				if (mService != null) {
					streamType = mService.getTTSAudioStreamType();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			audiomanager.adjustStreamVolume(streamType,
					AudioManager.ADJUST_RAISE, 1);
			Log.d(TAG, "adjustStreamVolume " + streamType);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Cancel button; a click reaches onClick, which finishes the activity.
	 */
	private void initActionBarItemViewLeft() {
		mActionBarItemViewLeft = new ActionBarItemView(mContext);
		mActionBarItemViewLeft
				.setIcon(R.drawable.icon_btn_cancel_dark_l);
		mActionBarItemViewLeft.setOnClickListener(this);
		mActionBarItemViewLeft.setSupportMode(2);

		mActionBarItemViewLeft
				.setContentDescription(ACCESSIBILITY_CONTENT_DESCRIPTION);
	}

	/**
	 * Help button; a click reaches onClick, which asks the service to open help.
	 */
	private void initActionBarItemViewRight() {
		mActionBarItemViewRight = new ActionBarItemView(mContext);
		mActionBarItemViewRight.setIcon(R.drawable.icon_btn_help_dark_xl);
		mActionBarItemViewRight.setOnClickListener(this);
		mActionBarItemViewRight.setSupportMode(2);

		mActionBarItemViewRight
				.setContentDescription(ACCESSIBILITY_CONTENT_DESCRIPTION);
	}

	private void initActionBarModule() {
		initActionBarText();
		initActionBarItemViewLeft();
		// Launch id 3 gets no help button, so mActionBarItemViewRight stays null for that launch.
		if (mLaunchFrom != 3) {
			initActionBarItemViewRight();
		}
		mActionBarContainer
				.setUpdatingState(0);

		mActionBarContainer.addCenterView(mActionBarText);
		mActionBarContainer.setBackUpEnabled(false);
		mActionBarContainer.addStartView(mActionBarItemViewLeft);
		mActionBarContainer.addEndView(mActionBarItemViewRight);
	}

	private void initActionBarText() {
		mActionBarText = new b(mContext, 2);
		mActionBarText.setPrimaryText(R.string.customize_app_name);
	}

	/**
	 * Registered with the service on connect and unregistered in releaseResource.
	 */
	ActionUpdateCallback onActionUpdate = new ActionUpdateCallback();

	/**
	 * Service calls can arrive off the main thread, so each status is only turned into a handler
	 * message. For example, 306 becomes MSG_SHOW_ACTIVITY and then showActivity; statuses outside
	 * 301 to 308 are ignored.
	 */
	class ActionUpdateCallback extends IActionCallback.Stub {
		public void onActionUpdate(int status) {
			Log.d(TAG, "onActionUpdate " + status);
			switch (status) {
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

	/**
	 * Static and holding the activity through a WeakReference, so queued messages do not keep a
	 * destroyed activity alive. A message is dropped when the activity has been collected or has
	 * already released its resources.
	 */
	static class MsgHandler extends Handler {
		WeakReference<HtcSpeakerShowActivity> mActivity;

		MsgHandler(HtcSpeakerShowActivity activity) {
			mActivity = new WeakReference<HtcSpeakerShowActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HtcSpeakerShowActivity activity = mActivity.get();
			if (activity == null || activity.mIsReleaseResource) {
				return;
			}
			switch (msg.what) {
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
			default:
				break;
			}
		}
	}

	private void showProgress() {
		Log.d(TAG, "showProgress()");
		if (mActionBarContainer != null) {
			mActionBarContainer.setProgressVisibility(View.VISIBLE);
		}
	}

	private void hideProgress() {
		Log.d(TAG, "hideProgress()");
		if (mActionBarContainer != null) {
			mActionBarContainer.setProgressVisibility(View.GONE);
		}
	}

	/**
	 * Requests transient focus on the music stream. It returns true when a request was made, and
	 * false when focus is already held or no AudioManager is available.
	 */
	private boolean requestAudioFocus() {
		boolean bResult = false;
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (null != mAudioManager && !mbAudioFocusGained) {
			mbAudioFocusGained = true;
			mAudioManager.requestAudioFocus(mOnAudioChanged,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			bResult = true;
		}
		Log.d(TAG, "requestAudioFocus:" + (bResult ? "Success" : "Fail"));
		return bResult;
	}

	/**
	 * Abandons focus only while a request is on record, and clears that record first.
	 */
	private boolean abandonAudioFocus() {
		boolean bResult = false;
		if (mbAudioFocusGained) {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (null != mAudioManager) {
				mbAudioFocusGained = false;
				mAudioManager.abandonAudioFocus(mOnAudioChanged);
				bResult = true;
			}
		}
		Log.d(TAG, "abandonAudioFocus:" + (bResult ? "Success" : "Fail"));
		return bResult;
	}

	/*
	 * This is a function for showing Tips
	 */
	private void showQuickTips() {
		// A failed settings read counts as no tips. Tips show only when the flag is set and the
		// launch id is not 3; otherwise the service is started right away through the handler.
		boolean showQuickTips = false;
		try {
			showQuickTips = HtcWrapSettings.System.getQuickTipFlag(
					getContentResolver(), "com.htc.HTCSpeaker");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "showQuickTips " + showQuickTips);
		if (showQuickTips && mLaunchFrom != 3) {
			genTips();
		} else {
			mHandler.sendEmptyMessage(MSG_START_SERVICE);
		}
	}

	/**
	 * Dismissing the tips starts the service and clears the package's quick-tip flag, so the tips
	 * are shown once rather than on every launch.
	 */
	private void genTips() {
		mTips = new QuickTipPopup(this);
		int r = getResources().getConfiguration().orientation;
		if (r == Configuration.ORIENTATION_LANDSCAPE) {
			mTips.setMaxWidth(TIPS_MAX_WIDTH_LAND);
		}
		mTips.setText(genQuickTipsText());
		mTips.setExpandDirection(2);
		mTips.setBackgroundColor(getResources().getColor(
				R.color.quick_tips_background));
		mTips.setOnUserDismissListener(new PopupBubbleWindow.a() {
			@Override
			public void onDismiss() {
				mHandler.sendEmptyMessage(MSG_START_SERVICE);
				mTips.dismiss();
				cleanQuickTipsFlag("com.htc.HTCSpeaker");
			}
		});
		Window window = getWindow();
		if (window != null) {
			mTips.showAtLocation(window.getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Failures are only logged, so the tips may show again next time.
	 */
	final void cleanQuickTipsFlag(String packageName) {
		try {
			HtcWrapSettings.System.disableQuickTipFlag(getContentResolver(),
					packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the tips text as a title, a blank line, the example heading, call, play, find or
	 * navigate (depending on engine support), an optional speech-recognition line, help and
	 * cancel, one per line. The two placeholders in each formatted string are filled with
	 * double-quote characters.
	 */
	private String genQuickTipsText() {
		String googleVoiceRecognition = "";
		if (isGoogleVoiceRecognitionExist()) {
			String action_str = getResources().getString(
					R.string.action_googlec_search);
			googleVoiceRecognition = String.format(action_str, "\"", "\"")
					+ "\n";
		}

		boolean isFindCmdSupported = MetaDataInfo
				.isEngineFindCommandSupported(this);
		Log.d(TAG, "genQuickTipsText: isEngineFindCommandSupported = "
				+ isFindCmdSupported);

		String text = new StringBuilder().append(
				getResources().getString(R.string.tips_title)).append("\n\n")
				.append(getResources().getString(R.string.tips_example))
				.append("\n")
				.append(getResources().getString(R.string.action_call_tips_c))
				.append("\n")
				.append(getResources().getString(R.string.action_play_tips_c))
				.append("\n")
				.append(getResources().getString(
						isFindCmdSupported ?
								R.string.action_find_tips_c :
								R.string.action_navigate_tips_c)).append("\n")
				.append(googleVoiceRecognition)
				.append(getResources().getString(R.string.action_help_tips_c))
				.append("\n")
				.append(String.format(getResources().getString(
										R.string.action_cancel), "\"", "\""))
				.toString();
		return text;
	}

	@Override
	public void onClick(View view) {
		// Help is requested only while bound; without a service the click does nothing.
		if (view.equals(mActionBarItemViewRight)) {
			if (mService != null) {
				try {
					mService.callHelp();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else if (view.equals(mActionBarItemViewLeft)) {
			finish();
		}
	}

	/**
	 * For launch id 3 it first starts a separate service by explicit package and allows the window
	 * over the lock screen when foreground. In every case it binds the UI service with
	 * BIND_AUTO_CREATE, so the service is created if it is not running. The extras carry the theme
	 * colors and the lock and foreground state that checkIfNoScreenLock computed.
	 */
	private void bindSpeakService() {
		Log.d(TAG, "bindSpeakService+++" + mLaunchFrom);
		if (mLaunchFrom == 3) {
			try {
				Log.d(TAG, "startSpeakService");
				Intent it = new Intent();
				final String NGFINTENTSTR = "com.htc.HTCSpeaker.NGFService.QuickCall";
				it.setAction(NGFINTENTSTR);
				it.setPackage("com.htc.HTCSpeaker");
				startService(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mIsForeground) {
				Window window = getWindow();
				if (window != null) {
					window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				}
				Log.d(TAG, "show activity when locked");
			}
		}
		mIsServiceStarted = true;
		Intent intent = new Intent(
				"com.htc.HTCSpeaker.overlayui.HtcSpeakerUiService.BIND_ACTION");
		intent.setPackage("com.htc.HTCSpeaker");
		final String EXTRA_THEME_COLOR = "theme_color";
		int[] colorIndex = getThemeColors();
		intent.putExtra(EXTRA_THEME_COLOR, colorIndex);
		intent.putExtra("launch_from", mLaunchFrom);
		intent.putExtra("isKeyguardSecure", mIsKeyguardSecure);
		intent.putExtra("isKeyguardShow", mIsKeyguardShow);
		intent.putExtra("isLockscreenDisable", mIsNoLockScreen);
		intent.putExtra("isForeground", mIsForeground);
		intent.putExtra("isCoveredByDotMatrix", mIsCoveredByDotMatrix);

		String action = getIntent().getAction();
		intent.putExtra("action", action);
		bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
		Log.d(TAG, "bindSpeakService---");
	}

	/**
	 * Calls a static method on the reflected class, since invoke is given a null receiver. Any
	 * failure maps to RESULT_NOT_SUPPORT, including a null return, whose unboxing throws inside
	 * the try block.
	 */
	private int isSupportedLocaleEx(final Context context, final Locale locale) {
		int result;
		if (context == null || locale == null) {
			Log.d(TAG, "isSupportedLocaleEx: argument is wrong");
			return RESULT_NOT_SUPPORT;
		}
		try {
			Class<?> cls = this.getNGFServiceClass(context);
			if (cls == null) {
				Log.d(TAG, "Can not find NGFService");
				return RESULT_NOT_SUPPORT;
			}
			Method func = cls.getMethod("isSupportedLocaleEx", Context.class,
					Locale.class);
			if (func == null) {
				Log.d(TAG, "Can not find isSupportedLocaleEx");
				return RESULT_NOT_SUPPORT;
			}
			result = (Integer) func.invoke(null, context, locale);

		} catch (Exception e) {
			e.printStackTrace();
			result = RESULT_NOT_SUPPORT;
		}
		return result;
	}

	/**
	 * Finds the installed APK of com.htc.HTCSpeaker and loads the class through a PathClassLoader
	 * whose parent is this app's loader. It returns null if the package or the class is missing.
	 */
	private Class<?> getNGFServiceClass(final Context context) {
		Class<?> cls = null;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo("com.htc.HTCSpeaker", 0);
			String apkPaths = ai.sourceDir;
			if (mPathClassLoader == null) {
				mPathClassLoader = new PathClassLoader(apkPaths,
						context.getClassLoader());
			}
			cls = Class.forName("com.htc.HTCSpeaker.NGFService", true,
					mPathClassLoader);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cls;
	}

	/**
	 * Same reflective route as isSupportedLocaleEx; every failure is only logged, and the callers
	 * shown pass a null receiver.
	 */
	final void startDownloadLangPack(final Context context,
			final Locale locale, final ResultReceiver receiver) {
		if (context == null || locale == null) {
			Log.d(TAG, "startDownloadLangPack: argument is wrong");
			return;
		}
		try {

			Class<?> cls = this.getNGFServiceClass(context);
			if (cls == null) {
				Log.d(TAG, "Can not find NGFService");
				return;
			}
			Method func = cls.getMethod("startDownloadLangPack", Context.class,
					Locale.class, ResultReceiver.class);
			if (func == null) {
				Log.d(TAG, "Can not find startDownloadLangPack");
				return;
			}
			func.invoke(null, context, locale, receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls a static, no-argument method reflectively and returns false on any failure.
	 */
	private boolean isIFlyEngine(final Context context) {
		boolean result;
		try {
			Class<?> cls = this.getNGFServiceClass(context);
			if (cls == null) {
				Log.d(TAG, "Can not find NGFService");
				return false;
			}
			Method func = cls.getMethod("isIFlyEngine");
			if (func == null) {
				Log.d(TAG, "Can not find isIFlyEngine");
				return false;
			}
			result = (Boolean) func.invoke(null, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;

		}
		return result;
	}

	/**
	 * Reads the integer key region from the System customization reader, defaulting to 0, and
	 * reports true only when it equals 3.
	 */
	private boolean isChinaProject() {
		HtcWrapCustomizationManager mWrapManager = new HtcWrapCustomizationManager();
		String key = "region";
		int REGION_CHINA = 3;
		int value = mWrapManager.getCustomizationReader("System", 1, false)
				.readInteger(key, 0);
		return value == REGION_CHINA;
	}

	/**
	 * True when at least one activity resolves the speech-recognition intent; genQuickTipsText
	 * then adds the recognition line.
	 */
	private boolean isGoogleVoiceRecognitionExist() {
		PackageManager pm = mContext.getPackageManager();
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		List<ResolveInfo> resultList = pm.queryIntentActivities(intent, 0);
		return (resultList.size() != 0);
	}

	/**
	 * True when either the mobile network or the Wi-Fi network reports connected.
	 */
	private boolean isDataAvailable() {
		ConnectivityManager mConnectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo mWiMaxNetInfo = mConnectManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (mNetworkInfo != null && mNetworkInfo.isConnected())
				|| (mWiMaxNetInfo != null && mWiMaxNetInfo.isConnected());
	}

	/**
	 * Both dialog types need data first. Without it, a network dialog appears whose positive
	 * button opens Settings, and both buttons finish. With data, the install or update dialog's
	 * positive button starts the language-pack download and finishes. The dialogs are not
	 * cancelable, so the user must press a button.
	 */
	private void showInfoDialog(int type) {
		if ((type == TYPE_NO_INSTALL || type == TYPE_UPDATE_VERSION)
				&& !isDataAvailable()) {
			String title = getResources().getString(
					R.string.network_not_available_title);
			HtcAlertDialog.Builder alert_nn = new HtcAlertDialog.Builder(this);
			alert_nn.setTitle(title);
			alert_nn.setMessage(R.string.network_not_available_content);
			alert_nn.setCancelable(false);
			alert_nn.setNegativeButton(R.string.network_not_available_No,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			alert_nn.setPositiveButton(R.string.network_not_available_Yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							startActivity(intent);
							dialog.dismiss();
							finish();
						}
					});
			alert_nn.setIsAutoMotive(ActionController.isCarMode(this));
			alert_nn.show();
		} else {
			if (type == TYPE_NO_INSTALL) {
				String language = Locale.getDefault().getDisplayLanguage();
				// The title is the resource text formatted with the display language and followed
				// by a question mark.
				String title = String.format(
						getResources().getString(R.string.download_db_title),
						language) + "?";
				HtcAlertDialog.Builder alert_ni = new HtcAlertDialog.Builder(this);
				alert_ni.setTitle(title);
				alert_ni.setMessage(R.string.download_db_content);
				alert_ni.setCancelable(false);
				alert_ni.setNegativeButton(R.string.no_db_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
				alert_ni.setPositiveButton(R.string.download_db_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startDownloadLangPack(mContext,
										Locale.getDefault(), null);
								dialog.dismiss();
								finish();
							}
						});
				alert_ni.setIsAutoMotive(ActionController.isCarMode(this));
				alert_ni.show();
			} else if (type == TYPE_UPDATE_VERSION) {
				String language = Locale.getDefault().getDisplayLanguage();
				String title = String.format(
						getResources().getString(R.string.update_db_title),
						language) + "?";
				HtcAlertDialog.Builder alert_ui = new HtcAlertDialog.Builder(this);
				alert_ui.setTitle(title);
				alert_ui.setMessage(R.string.update_db_content);
				alert_ui.setCancelable(false);
				alert_ui.setNegativeButton(R.string.no_db_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
				alert_ui.setPositiveButton(R.string.download_db_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startDownloadLangPack(mContext,
										Locale.getDefault(), null);
								dialog.dismiss();
								finish();
							}
						});
				alert_ui.setIsAutoMotive(ActionController.isCarMode(this));
				alert_ui.show();
			}
		}
	}
}
