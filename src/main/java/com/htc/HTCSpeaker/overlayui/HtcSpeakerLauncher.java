/*
 * Drives a full-screen overlay for a voice-command screen: it builds a list of spoken-command
 * hints, shows a circular countdown bar and a sound wave while listening, and leaves the app when
 * the countdown runs out. The constructor records the launch origin and which related packages are
 * installed before load(), because initData then uses those flags to pick and filter the help
 * entries. Outside code drives the screen by posting the MSG_* codes to getHandler(), and
 * MsgHandler forwards each one to a launcher method. The mIs* flags outlive view inflation, so
 * recoverViewStatus can redraw the same state after onInflateView runs again.
 */
package com.htc.HTCSpeaker.overlayui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.lib1.cc.util.ActionBarUtil;
import com.htc.lib1.cc.widget.HtcListView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Launcher view of the HTC Speaker UI.
 **/
@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
public class HtcSpeakerLauncher extends BaseOverlayActivityView {
	private static final String TAG = "HtcSpeakerLauncher";
	
	/**
	 * Message codes handled by MsgHandler. They are public so holders of getHandler() can post
	 * them. MSG_ORIENTATION_CHANGE and MSG_SET_WAVE_STRENGTH carry their value in arg1.
	 */
	public static final int MSG_SHOW_PROGRESS = 102;
	public static final int MSG_HIDE_PROGRESS = 103;
	public static final int MSG_REDRAW_LIST = 104;
	public static final int MSG_ORIENTATION_CHANGE = 105;
	public static final int MSG_SET_WAVE_STRENGTH = 106;
	public static final int MSG_RESET_WAVE_STRENGTH = 107;
	public static final int MSG_SWITCH_LAYOUT = 101;
	public static final int MSG_SCROLL_PAGE = 108;
	
	/**
	 * Posted only from inside this class, as a delayed fallback exit when the countdown animation
	 * ends too fast. startProgress, cancelProgress and release all remove it.
	 */
	private static final int MSG_EXIT_APP = 201;

	// Layout
	private TextView mMainInfo;
	private CircularProgressBar mProgress;
	private SoundWaveView mSoundWave;
	private RelativeLayout mMainPageLayout;
	/**
	 * Source of the theme colors and the original launch origin. release() sets it to null, so no
	 * method that reads it may run after release.
	 */
	private BaseSpeakerActivity mActivity;

	// Animation
	private ImageView mWaveBg;
	/**
	 * Grows the wave background from half to full size around its own centre over 300 ms. It is
	 * built in initData and replayed on every startProgress.
	 */
	private ScaleAnimation mWaveBgAnim;

	// List
	private LinearLayout mListLayout;
	/**
	 * One animator is kept for the whole life of the view. setupProgressAnimator creates it once
	 * and only retargets it when the views are inflated again.
	 */
	private ObjectAnimator mProgressBarAnimator;
	/**
	 * Countdown length in milliseconds: 10000 ms gives ten seconds of listening before the app
	 * exits on its own.
	 */
	private final int COUNT_DOWN_TIMER_DURATION = 10000;

	// Value & Flag
	private ArrayList<VREntry> mHelpData = new ArrayList<VREntry>();

	private Context mContext = null;
	/**
	 * Chooses between the portrait and landscape sizing in onInflateView and resizeViews. It is
	 * refreshed by onSetupLayoutParams and by MSG_ORIENTATION_CHANGE.
	 */
	private int mOrientation = getResources().getConfiguration().orientation;

	/**
	 * True while the adapter list holds the help rows rather than rows passed to setDataList.
	 * showHelp uses it to decide whether to rebuild the list, and startProgress uses it to decide
	 * whether to keep the hint text.
	 */
	private boolean mIsStoredHelpDataInList;
	private boolean mIsShowingList = false;
	private boolean mIsShowingText = true;
	private boolean mIsStartingProgress = false;
	private boolean mIsListening = false;
	/**
	 * Set when the animator is cancelled and cleared when it starts. Animator.cancel() also fires
	 * onAnimationEnd, and this flag keeps that end callback from exiting the app.
	 */
	boolean mIsCancelProgress = false; 
	
	/**
	 * Last body text, kept even while no view exists so recoverViewStatus can put it back after
	 * inflation.
	 */
	private String mInfoStr = getResources().getString(R.string.load_content_manager);
	
	private int mLaunchFrom;
    /**
     * Starts as a format template; initData fills %x with the category color to make a complete
     * opening font tag. The filled tag has no % left, so formatting it again changes nothing.
     */
    private String COLOR_TAG_FRONT = "<font color=\"#%x\">";
    private String COLOR_TAG_END = "</font>";
    /**
     * Tint for the mic icon while the countdown runs, parsed from MIC_COLOR_DARK in onInflateView.
     */
    private int mMicColorDark;

    private String MIC_COLOR_DARK = "#252525";
    /**
     * Read from metadata in the constructor. It picks the "find" wording instead of the "navigate"
     * wording for TYPE_NAVIGATE names and samples.
     */
    private boolean mbEngineFindCommandSupported = false;
    /**
     * Set by checkRelatedAppsStatus. They gate the play and find entries through
     * isPlayCommandSupported and isFindCommandSupported.
     */
    private boolean mIsMusicInstalled;
    private boolean mIsTrafficInstalled;
    private boolean mIsCarHomeInstalled;
    
	/**
	 * RMS bounds for setAudioPower. Values between them fall into 10-unit bands.
	 */
	private final int MAX_VOLUME = 70;
	private final int MIN_VOLUME = 10;
	
	/**
	 * Holds the launcher only weakly, so delayed messages do not keep this view alive.
	 */
	final MsgHandler mHandler = new MsgHandler(this);

	private ImageView mMic;	
	private HtcListView mListView;
	private static final String PACKAGE_NAME_MUSIC = "com.htc.music";
	private static final String PACKAGE_NAME_CAR_HOME = "com.htc.AutoMotive";
	private static final String PACKAGE_NAME_TRAFFIC = "com.htc.AutoMotive.Traffic";
	/**
	 * Filled lazily from the activity on the first color lookup. Index 1 is the category color and
	 * index 0 its light variant.
	 */
	private int[] THEME_COLOR = null; 
	/**
	 * One Toast is reused, so a new message replaces the one already showing instead of queuing
	 * behind it.
	 */
	private Toast mToast = null;
	
    /**
     * Default help order. addVREntry may drop the play and navigate entries from it.
     */
    private static final int[] HELP_ITEM_DEFAULT = {
        VREntry.TYPE_CALL,
        VREntry.TYPE_PLAY,
        VREntry.TYPE_NAVIGATE,
        VREntry.TYPE_GOOGLE,
        VREntry.TYPE_HELP,
        VREntry.TYPE_CHECKMESSAGE,
        VREntry.TYPE_CANCEL,
        VREntry.TYPE_TURNOFF
    };
    
    /**
     * Used instead of HELP_ITEM_DEFAULT when no activity handles the speech-recognition intent.
     */
    private static final int[] HELP_ITEM_DEFAULT_NO_GOOGLE = {
            VREntry.TYPE_CALL,
            VREntry.TYPE_PLAY,
            VREntry.TYPE_NAVIGATE,
            VREntry.TYPE_HELP,
            VREntry.TYPE_CHECKMESSAGE,
            VREntry.TYPE_CANCEL,
            VREntry.TYPE_TURNOFF
        };

    /**
     * List used for launch origin 1. It has no play or navigate entry, so no package check affects
     * it.
     */
    private static final int[] HELP_ITEM_PHONE = {
        VREntry.TYPE_CALL,
        VREntry.TYPE_CANCEL,
        VREntry.TYPE_TURNOFF
    };    
    
    /**
     * Single entry used for launch origin 3.
     */
    private static final int[] HELP_ITEM_LOCKSCREEN = {
        VREntry.TYPE_CALL_Q
    };
    
    /**
     * Gives false for origin 1 or 3. For any other origin it gives true only when both the
     * car-home and traffic packages were found.
     */
    public boolean isFindCommandSupported() {
    	boolean bSupported;

    	// 1: launched from phone, 3: launched from lock screen
    	if (mLaunchFrom == 1 
    	 || mLaunchFrom == 3) {
    		bSupported = false;
    	} else {
    		// !(!a || !b) is the same as a && b. For example, car home present and traffic missing
    		// gives false.
    		bSupported = !(!mIsCarHomeInstalled || !mIsTrafficInstalled);
    	}
    	
    	Log.d(TAG, "isFindCommandSupported(): LaunchFrom = " + mLaunchFrom + ", bSupported = " + bSupported);
    	
    	return bSupported;
    }
    
    /**
     * Same rule as isFindCommandSupported, but it checks the music package instead of the traffic
     * package.
     */
    public boolean isPlayCommandSupported() {
    	boolean bSupported;

    	if (mLaunchFrom == 1 
       	 || mLaunchFrom == 3) {
       		bSupported = false;
       	} else {
    		bSupported = !(!mIsCarHomeInstalled || !mIsMusicInstalled);
       	}
    	
    	Log.d(TAG, "isPlayCommandSupported(): LaunchFrom = " + mLaunchFrom + ", bSupported = " + bSupported);
    	
    	return bSupported;
    }
    
    
	/**
	 * The launch origin and engine flag must be stored before load(), because the help entries
	 * chosen during loading read them.
	 */
	public HtcSpeakerLauncher(BaseSpeakerActivity activity, int launchFrom) {
		super(activity, getProperLayout(activity));
		
        this.mActivity = activity;
        
		mbEngineFindCommandSupported = MetaDataInfo.isEngineFindCommandSupported(activity);
		 Log.d(TAG, "HtcSpeakerLauncher: isEngineFindCommandSupported = " + mbEngineFindCommandSupported);
		 
		mLaunchFrom = launchFrom;
		Log.d(TAG, "launchFrom = " + mLaunchFrom);
		
		// Must run before checkRelatedAppsStatus, which reads mContext for the PackageManager.
		setContext(mActivity);		
		checkRelatedAppsStatus();		
		load();
	}

	/**
	 * Probes each of the three packages on its own. A NameNotFoundException from getPackageInfo
	 * means the package is absent, and one missing package does not affect the other flags.
	 */
	private void checkRelatedAppsStatus() {
		PackageManager pm;
		
		pm = mContext.getPackageManager();
		
		try {
			pm.getPackageInfo(PACKAGE_NAME_CAR_HOME, PackageManager.GET_ACTIVITIES);
			mIsCarHomeInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			mIsCarHomeInstalled = false;
		} 
		Log.d(TAG, "Car Home installed? " + mIsCarHomeInstalled);
		
		try {
			pm.getPackageInfo(PACKAGE_NAME_TRAFFIC, PackageManager.GET_ACTIVITIES);
			mIsTrafficInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			mIsTrafficInstalled = false;
		} 
		Log.d(TAG, "Traffic installed? " + mIsTrafficInstalled);
		
		try {
			pm.getPackageInfo(PACKAGE_NAME_MUSIC, PackageManager.GET_ACTIVITIES);
			mIsMusicInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			mIsMusicInstalled = false;
		} 
		Log.d(TAG, "Music installed? " + mIsMusicInstalled);
	}

	/**
	 * Ignores the activity and always returns the same overlay layout.
	 */
	private static int getProperLayout(Activity activity) {
		return R.layout.specific_overlay;
	}

	/**
	 * Reads the selected index before refreshLayout so the same row can be scrolled back into view
	 * afterwards. The list is made visible again only if it was showing before.
	 */
	private void onOrientationChange(int orientation) {
		int selectedIndex = super.getAdapterSelectedIndex();
		mOrientation = orientation;
		refreshLayout();
		if (mIsShowingList) {
			mListLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}
		scrollToPositionEx(selectedIndex);
	}
	
		/**
		 * XOR with 0xff000000 flips the alpha byte. An opaque 0xFF3366CC becomes 0x003366CC, so %x
		 * prints just "3366cc" for the font tag.
		 */
		@Override
	protected void initData() {		
		// Adjust color string 
		int color = 0xff000000 ^ getCategoryColor();
        COLOR_TAG_FRONT = String.format(COLOR_TAG_FRONT, color); 

		// Scales both axes from 0.5 to 1.0, with the pivot at the centre of the view itself.
		mWaveBgAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); // range 0~1
		mWaveBgAnim.setDuration(300);
		
    	// Order matters: queryHelpItem fills mHelpData, and addHelpDataToList then copies it into
    	// the adapter list.
    	queryHelpItem();
    	addHelpDataToList();
	}	
	
	/**
	 * Makes the overlay fill the screen, and reads the orientation again before the views are
	 * inflated and sized.
	 */
	@Override
	protected void onSetupLayoutParams() {
		mOrientation = getResources().getConfiguration().orientation;
		
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height= WindowManager.LayoutParams.MATCH_PARENT;
	}

	@Override
	protected void setContext(Context context) {
		mContext = context;
	}

	@Override
	protected void setService(BaseSpeakerActivity activity) {
		mActivity = activity;
	}

	/**
	 * Finds the views, applies the theme colors, sizes everything for the current orientation, and
	 * finally restores the listening state and text from the flags.
	 */
	@Override
	protected void onInflateView() {	
		Log.d(TAG, "onInflateView");
		
		mListView = (HtcListView)findViewById(R.id.list_view);
		
		// Enable listView fling in one page trick (not when launched from lock screen)
		if (mActivity.getOriginalLaunchFrom() != 3)
			enablePageScroll(mListView);
		
		// The negative "leading" margin pulls the list up in portrait or to the left in landscape.
		mListLayout = (LinearLayout)findViewById(R.id.list_layout);
		if (this.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			((RelativeLayout.LayoutParams)mListLayout.getLayoutParams()).topMargin = 0 - getResources().getDimensionPixelSize(R.dimen.leading);;
		}
		else {
			((RelativeLayout.LayoutParams)mListLayout.getLayoutParams()).leftMargin = 0 - getResources().getDimensionPixelSize(R.dimen.leading);;
		}
		drawListView();
		
		mMainPageLayout = (RelativeLayout)findViewById(R.id.main_page);
		mMainInfo = (TextView)findViewById(R.id.main_info);
		// Progress bar
		mProgress = (CircularProgressBar)findViewById(R.id.progressBar);
		mProgress.setProgressColor(getLightCategoryColor());
		mProgress.setProgressBackgroundColor(getCategoryColor());
		// Creates the countdown animator on the first inflation. Later inflations only retarget
		// the existing animator to the new progress bar.
		setupProgressAnimator(mProgress, null);
		
		// SounWave
		mSoundWave = (SoundWaveView)findViewById(R.id.soundWave);
	    mSoundWave.setMicBackgroundColor(getCategoryColor());
	    mSoundWave.setSoundWaveColor(getCategoryColor());
	    
		// Animation
		mWaveBg = (ImageView)findViewById(R.id.wave_bg);
		int color = getCategoryColor();
		mWaveBg.setColorFilter(color,  PorterDuff.Mode.MULTIPLY);	
		
		mMic = (ImageView)findViewById(R.id.mic_icon);
		// Kept as an int so startProgress can tint the mic without parsing the color string again.
		mMicColorDark = Color.parseColor(MIC_COLOR_DARK);
		
		// resize the views for the orientation change
		resizeViews();
		
		// Must come last, because it touches mMainInfo, mSoundWave, mWaveBg and mProgress, which
		// are all found above.
		recoverViewStatus();
	}

	/**
	 * Sizes the main circle from the screen size. In portrait, with a width of 1080 and margin_l
	 * of 24, workwidth is 1032, the height is 722 and scale is 1032 × 0.525 ≈ 541. scaleSound is
	 * scale divided by the base sound-wave width, and it then sizes the mic margin and the
	 * progress bar too. In landscape the available height, after the action bar and margins, sets
	 * the circle, with width 0.9× and scale 0.66× of that height.
	 */
	private void resizeViews() {

		float scale;
		float scaleSound;
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		Log.d(TAG, "screen width = " + width);
		Log.d(TAG, "screen height = " + height);
		
		RelativeLayout.LayoutParams layoutMain, layoutWave, layoutSoundWave;
		
		layoutMain = (RelativeLayout.LayoutParams)mMainPageLayout.getLayoutParams();
		layoutWave = (RelativeLayout.LayoutParams)mWaveBg.getLayoutParams();
		layoutSoundWave = (RelativeLayout.LayoutParams)mSoundWave.getLayoutParams();
		
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			((RelativeLayout.LayoutParams)mListLayout.getLayoutParams()).topMargin = 0 - getResources().getDimensionPixelSize(R.dimen.leading);
			
			// width and height of main page (circle)
			int workwidth = width - getResources().getDimensionPixelSize(R.dimen.margin_l) * 2;
			layoutMain.width = workwidth;
			layoutMain.height = (int) ((double)workwidth * 0.7);
			
			// 0.7 × 0.75 makes the sound wave 75% of the main page height in portrait.
			scale = workwidth * 0.7f * 0.75f;
			scaleSound = scale / getResources().getDimensionPixelSize(R.dimen.sound_wave_width);  
			mSoundWave.setScale(scaleSound);			
			
		} else {
			RelativeLayout.LayoutParams layoutList = (RelativeLayout.LayoutParams)mListLayout.getLayoutParams();
			layoutList.leftMargin   = 0 - getResources().getDimensionPixelSize(R.dimen.leading);
			
			// available height
			int workheight = height - ActionBarUtil.getActionBarHeight(mContext, false) - getResources().getDimensionPixelSize(R.dimen.margin_m_2) * 2;
			
			// width and height of main page (circle)
			layoutMain.width = (int)((double)workheight * 0.90);
			layoutMain.height = workheight;

			layoutList.height = workheight;
			
			scale = workheight * 0.66f;
			scaleSound = scale / getResources().getDimensionPixelSize(R.dimen.sound_wave_width);
			mSoundWave.setScale(scaleSound);			
			
		}
		
		// The sound wave and the wave background are both square with side scale, cut down to a
		// whole pixel.
		layoutSoundWave.width = (int) scale;
		layoutSoundWave.height = layoutSoundWave.width;
		
		layoutWave.width = layoutSoundWave.width;  
		layoutWave.height= layoutWave.width;
		
		((RelativeLayout.LayoutParams)mMic.getLayoutParams()).topMargin = (int)(getResources().getDimensionPixelSize(R.dimen.mic_icon_marginTop) * scaleSound );
		
		// The progress bar's size and top margin scale from its base dimensions by scaleSound, so
		// it stays in proportion with the wave.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mProgress.getLayoutParams();
		param.width = (int)(getResources().getDimensionPixelSize(R.dimen.progress_bar_width) * scaleSound);
		param.height = (int)(getResources().getDimensionPixelSize(R.dimen.progress_bar_width) * scaleSound);
		param.topMargin = (int)(getResources().getDimensionPixelSize(R.dimen.progress_bar_marginTop) * scaleSound);		


		mProgress.setScale(scaleSound);

	}

	/**
	 * Looks up a method named enablePageScroll on AbsListView by reflection and calls it. If the
	 * lookup or the call throws, it only logs, and the list keeps its normal scrolling.
	 */
	private void enablePageScroll(AbsListView listView) {
		try {
			Class<?> listViewCls = Class.forName("android.widget.AbsListView");
	        Method m = listViewCls.getDeclaredMethod("enablePageScroll");
	        m.invoke(listView);
		}
		catch(Exception e) {
			Log.d(TAG, "Utils.enablePageScroll() exception");
		}
	}

	/**
	 * Intentionally empty; nothing here needs refreshing.
	 */
	@Override
	protected void refreshViews() {
	}
	
	/**
	 * Fetches the theme colors once and caches them for the life of the view. It expects
	 * getThemeColors to return at least two entries.
	 */
	private int getCategoryColor() {
		if (THEME_COLOR == null){  
			THEME_COLOR = mActivity.getThemeColors();
		}
	    return THEME_COLOR[1];
	}
	
	private int getLightCategoryColor() {
		if (THEME_COLOR == null){  
			THEME_COLOR = mActivity.getThemeColors();
		}
		return THEME_COLOR[0];
	}
	
	/**
	 * Restores one of three states. While the countdown is running, the wave, its background and
	 * the progress bar are shown. After cancelProgress(true), when listening continues without a
	 * countdown, only the wave and its background are shown. Otherwise the view is idle and the
	 * wave is disabled.
	 */
	private void recoverViewStatus() {
		Log.d(TAG, "visibility = " + mMainInfo.getVisibility());
		Log.d(TAG, "mIsShowingText=" + mIsShowingText);

		if (mIsShowingText == true)
			setBodyText(mInfoStr);
		else			
			mMainInfo.setVisibility(View.INVISIBLE);
		
		// restore the listening indicators
		if (mIsStartingProgress) {
			mSoundWave.setEnabled(true);
			mWaveBg.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.VISIBLE);
		} else if (mIsListening) {
			mSoundWave.setEnabled(true);
			mWaveBg.setVisibility(View.VISIBLE);
		} else {
			mSoundWave.setEnabled(false);
		}
	}
	
	@Override
	protected void setBodyText(String text) {
		// Stored before the null check, so text set before inflation still appears once
		// recoverViewStatus runs.
		mInfoStr = text;
		if ( mMainInfo != null) {
			mMainInfo.setText(mInfoStr);
			mMainInfo.setVisibility(View.VISIBLE);
			mIsShowingText = true;
		}
	}	

	/**
	 * Same as setBodyText, but it resolves a string resource first.
	 */
	private void setBodyRes(int resId) {
		mInfoStr = getResources().getString(resId);
		if ( mMainInfo != null) {
			mMainInfo.setText(mInfoStr);
			mMainInfo.setVisibility(View.VISIBLE);
			mIsShowingText = true;
		}
	}
	
	// also set wave strength , for the pc mode
	private void setAudioPower(int rms) {
		int strength = 0;
		int i;
					
		// 1. Decide the strength (0 ~ 6)
		if (rms < MIN_VOLUME)
			strength = 0;
		else if (rms >= MAX_VOLUME)
			strength = 6;
		else { 
			for (i = 1; i <= 6; i++) {
				if (rms < MIN_VOLUME + i * 10) {
					strength = i;
					break;
				}
			}
		}
		setWaveStrength(strength);		
	}
	
	/**
	 * Any positive strength stops the countdown but keeps the listening indicators. The reset
	 * value from MsgHandler (-1000) is not positive, so it only changes the drawn wave.
	 */
	private void setWaveStrength(int strength) {
		if (strength > 0 )
			cancelProgress(true);
		
		mSoundWave.setStrength(strength);
	}

    /**
     * Replaces the adapter rows with one row per help entry. Each row's id is its index and its
     * text is the colored action name. The flag is set even when either list is null.
     */
    protected void addHelpDataToList() {
    	
    	mIsStoredHelpDataInList = true;
    	List<HTCSpeakerBaseEntry> list = getDataList();

    	if (mHelpData != null && list != null) {
    		int index = 0;
    		list.clear();
			while(index < mHelpData.size()) {
				VREntry entry = mHelpData.get(index);
				list.add(new HTCSpeakerBaseEntry(index, entry.getActionName(), null, false));
    			index++;
    		}
    	}
    }

    /**
     * An inner class, not static, so it can read the outer resources, the font tags and the engine
     * flag when it builds its strings.
     */
    class VREntry {
        static final int TYPE_CALL = 1;
        static final int TYPE_PLAY = 2;
        static final int TYPE_RADIO_ON = 3;
        static final int TYPE_LISTEN_TO = 4;
        static final int TYPE_NEXT_STATION = 5;
        static final int TYPE_SAVE_STATION = 6;
        static final int TYPE_CHECKMESSAGE = 7;
        static final int TYPE_NAVIGATE = 8;
        static final int TYPE_HELP = 9;
        static final int TYPE_GOOGLE = 20;
        static final int TYPE_CALL_Q = 22;
        static final int TYPE_CANCEL = 92;
        static final int TYPE_TURNOFF = 93;

        public int mActionType;  // Action type, help for example.
        
        public VREntry(int actionType) {
        	mActionType = actionType;
        }

        public int getActionType() {
            return mActionType;
        }

        /**
         * Loads the action's string and fills its placeholders with the font open and close tags.
         * Call, play and help get two tag pairs; the other types get one. An unmatched type
         * returns "".
         */
        public String getActionName() {
            String name = "";
            switch (mActionType) {  
            case TYPE_CALL:
                name = getResources().getString(R.string.action_call_c);
                // An empty string is left as is instead of being passed to String.format.
                if (name.length() > 0)
                		name = String.format(name, COLOR_TAG_FRONT, COLOR_TAG_END, COLOR_TAG_FRONT, COLOR_TAG_END);
                break;
            case TYPE_CALL_Q:
                name = getResources().getString(R.string.action_call_qc);
                if (name.length() > 0)
                    name = String.format(name, COLOR_TAG_FRONT, COLOR_TAG_END);
                break;
            case TYPE_NAVIGATE:
            	// The engine flag picks between the "find" and "navigate" wording.
            	name = getResources().getString(mbEngineFindCommandSupported ? R.string.action_find_c : R.string.action_navigate_c);
            	if (name.length() > 0)
            		name = String.format(name, COLOR_TAG_FRONT, COLOR_TAG_END);
            	break;
            case TYPE_GOOGLE:
                name = getResources().getString(R.string.action_googlec_search);
                if (name.length() > 0)
                		name = String.format(name, COLOR_TAG_FRONT, COLOR_TAG_END);
                break;
            case TYPE_PLAY:
                name = getResources().getString(R.string.action_play_c);
                if (name.length() > 0)
                		name = String.format(name, COLOR_TAG_FRONT, COLOR_TAG_END, COLOR_TAG_FRONT, COLOR_TAG_END);
                break;
            case TYPE_LISTEN_TO:
                name = getResources().getString(R.string.action_listento_c);
                if (name.length() > 0)
                		name = String.format(name, COLOR_TAG_FRONT, COLOR_TAG_END);
                break;
            case TYPE_RADIO_ON:
                name = getResources().getString(R.string.action_radioon);
                if (name.length() > 0)
                		name = String.format(name, COLOR_TAG_FRONT, COLOR_TAG_END);
                break;
            case TYPE_CHECKMESSAGE:
                name = getResources().getString(R.string.action_checkmessage);
                if (name.length() > 0)
                		name = String.format(name, COLOR_TAG_FRONT, COLOR_TAG_END);
                break;
            case TYPE_CANCEL:
                name = getResources().getString(R.string.action_cancel);
                if (name.length() > 0)
                		name = String.format(name, COLOR_TAG_FRONT, COLOR_TAG_END);
                break;
            case TYPE_NEXT_STATION:
                name = getResources().getString(R.string.action_nextstation);
                if (name.length() > 0)
                		name = String.format(name, COLOR_TAG_FRONT, COLOR_TAG_END);
                break;
            case TYPE_SAVE_STATION:
                name = getResources().getString(R.string.action_savestation);
                if (name.length() > 0)
                		name = String.format(name, COLOR_TAG_FRONT, COLOR_TAG_END);
                break;
            case TYPE_HELP:
                name = getResources().getString(R.string.action_help_c);
                if (name.length() > 0)
                		name = String.format(name, COLOR_TAG_FRONT, COLOR_TAG_END, COLOR_TAG_FRONT, COLOR_TAG_END);
                break;
            case TYPE_TURNOFF:
                name = getResources().getString(R.string.action_turn_off);
            	if (name.length() > 0)
            		name = String.format(name, COLOR_TAG_FRONT, COLOR_TAG_END);
                break;
            }
            Logger.d(TAG, "name = " + name);
        	return name;
    		}
 
        /**
         * Returns plain sample text with no color tags. TYPE_CALL_Q and unmatched types give "".
         */
        public String getActionDescription() {
        	String description = "";
            switch (mActionType) {
            case TYPE_CALL:
                description = getResources().getString(R.string.action_call_sample);
                break;
            case TYPE_NAVIGATE:
            	description = getResources().getString(mbEngineFindCommandSupported?R.string.action_find_sample:R.string.action_navigate_sample);
            	break;
            case TYPE_GOOGLE:
                description = getResources().getString(R.string.action_googlec_search_sample);
                break;
            case TYPE_PLAY:
                description = getResources().getString(R.string.action_play_sample);
                break;
            case TYPE_LISTEN_TO:
                description = getResources().getString(R.string.action_listento_sample);
                break;
            case TYPE_RADIO_ON:
                description = getResources().getString(R.string.action_radioon_sample);
                break;
            case TYPE_CHECKMESSAGE:
                description = getResources().getString(R.string.action_checkmessage_sample);
                break;
            case TYPE_HELP:
                description = getResources().getString(R.string.action_help_sample);
                break;
            case TYPE_CANCEL:
                description = getResources().getString(R.string.action_cancel_sample);
                break;
            case TYPE_NEXT_STATION:
                description = getResources().getString(R.string.action_nextstation_sample);
                break;
            case TYPE_SAVE_STATION:
                description = getResources().getString(R.string.action_savestation_sample);
                break;
            case TYPE_TURNOFF:
                description = getResources().getString(R.string.action_turn_off_sample);
                break;
            } 
            return description;
        }
    }
	
    /**
     * Does nothing when mHelpData already has entries, so help items are added only once for each
     * instance. Types other than navigate and play pass the first clause. Navigate needs
     * isFindCommandSupported and play needs isPlayCommandSupported. For example, with car home and
     * music installed but no traffic package, the default list keeps every entry except navigate.
     */
    protected void addVREntry(int[] types) {
    	
    	if (types == null || types.length == 0 || mHelpData.size() > 0)
    		return;
    			
        for (int i=0; i<types.length; i++) {
        	if ((types[i] == VREntry.TYPE_NAVIGATE || 
        		 types[i] == VREntry.TYPE_PLAY) == false ||
        		(types[i] == VREntry.TYPE_NAVIGATE && isFindCommandSupported()) ||
        		(types[i] == VREntry.TYPE_PLAY     && isPlayCommandSupported()) ||
        		(types[i] == VREntry.TYPE_CHECKMESSAGE && mIsCarHomeInstalled)) 
        	 { 
        		mHelpData.add(new VREntry(types[i]));
        	 }
        }
    }

    /**
     * Origin 1 and origin 3 get their fixed lists. Any other origin gets the default list, with or
     * without the search entry depending on whether speech recognition resolves.
     */
    private void queryHelpItem() {
    	Log.d(TAG, "queryHelpItem: launchFrom = " + mLaunchFrom);
    	if (mLaunchFrom == 1) {
    		addVREntry(HELP_ITEM_PHONE);
    	} else if (mLaunchFrom == 3) {
    		addVREntry(HELP_ITEM_LOCKSCREEN);
    	} else if (isGoogleVoiceRecognitionExist())	{
	        addVREntry(HELP_ITEM_DEFAULT);
    	} else {
    		addVREntry(HELP_ITEM_DEFAULT_NO_GOOGLE);
    	}
    }
    
    /**
     * Uses INVISIBLE rather than GONE, so the page keeps its space in the layout while hidden.
     */
    protected void showMainPage(boolean bShow) {
    	mMainPageLayout.setVisibility(bShow == true? View.VISIBLE : View.INVISIBLE);
    }
    	 
    /**
     * When showing help while the list holds other data, it rebuilds and redraws the help rows
     * first. The list is then shown or hidden and scrolled to the top in both cases.
     */
    protected void showHelp(boolean bShow) {
    	if (bShow) {
    		// load data list with specified data
    		if (!mIsStoredHelpDataInList) {
    			addHelpDataToList();
    			drawListView();
    		}
    		
    		setBodyRes(R.string.tts_you_can_say);
    	}
        showList(bShow);
        
        // Scroll to beginning now that help has been displayed
        scrollToPositionEx(0);
    }
    
    @Override
	protected void showList(boolean bShow) {
		// Recorded so an orientation change can show the list again and startProgress can decide
		// on the body text.
		mIsShowingList = bShow;
		super.showList(bShow);
	}
		

	@Override
	protected void setDataList(List<HTCSpeakerBaseEntry> dataList) {
        Log.d(TAG, "setDataList");
		super.setDataList(dataList);
		// Rows from outside replace the help rows, so showHelp must rebuild the help rows before
		// showing them again.
		mIsStoredHelpDataInList = false;
		drawListView();
		refreshListView();
		showList(true);
    }

    /**
     * The animator drives the bar's "progress" property to -1 over the countdown. startProgress
     * first sets it to 0, so the bar sweeps from 0 to -1. The listener argument is attached only
     * when the animator is created; later calls just retarget it.
     */
    private void setupProgressAnimator(CircularProgressBar progress, Animator.AnimatorListener listener) {
		progress.setMarkerProgress(-1f);
		progress.setMarkerEnabled(false);
		
    	if (mProgressBarAnimator == null) {
			mProgressBarAnimator = ObjectAnimator.ofFloat(progress, "progress", -1f);
			mProgressBarAnimator.setDuration(COUNT_DOWN_TIMER_DURATION);
			mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
				private long startTime;
				private long endTime;

				@Override
				public void onAnimationCancel(Animator animation) {
					Log.i(TAG, "onAnimationCancel");
					mIsCancelProgress = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					Log.i(TAG, "onAnimationEnd");					
					if (!mIsCancelProgress) {
						endTime = System.currentTimeMillis();
						// If the animation finished in under a second, as happens when system
						// animations are turned off, a 10-second delayed exit stands in for the
						// countdown.
						if ((endTime-startTime) < 1000) {
							mHandler.sendEmptyMessageDelayed(MSG_EXIT_APP, 10000);
							Log.w(TAG, "Disable animation? Use timer instead!!!");
						}
						else 
							exitApp();						
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					Log.i(TAG, "onAnimationRepeat");
				}

				@Override
				public void onAnimationStart(Animator animation) {
					Log.i(TAG, "onAnimationStart");
					mIsCancelProgress = false;
					startTime = System.currentTimeMillis();
				}
			});
			if (listener != null)
				mProgressBarAnimator.addListener(listener);
		} else {
			// Keeps the same animator and listeners, and points them at the newly inflated bar.
			mProgressBarAnimator.setTarget(progress);
		}
    }
	
    
	protected void waitForEngineInit() {
		setBodyRes(R.string.tts_wait);
	}
	
	protected void startProgress() {
		Log.d(TAG, "start progress animation");
		
    	// When launched from the lock screen, only start while shown in the foreground.
		if (mLaunchFrom == 3
				&& mActivity.isShowingForeground() == false) {
			Log.d(TAG, "launch form lockscreen. skip");
			return;
		}
		
		// Animation
		if (mProgress != null) {
			Log.d(TAG, "startProgress: mProgress.setProgress(0)");
			mProgress.setProgress(0f);
		}
		
		// Start CountDownTimer for auto exit and Animation
		if (mProgressBarAnimator != null) {
			// Removes any pending exit and cancels a running animator, so each start gives a fresh
			// ten-second countdown.
			mHandler.removeMessages(MSG_EXIT_APP);
			 if (mProgressBarAnimator.isStarted()) {
				 mProgressBarAnimator.cancel();
			 }
			mSoundWave.setEnabled(true); 
			mWaveBg.setVisibility(View.VISIBLE);
            mWaveBg.startAnimation(mWaveBgAnim);
            
            mProgressBarAnimator.start();
            mProgress.setVisibility(View.VISIBLE);
            
			mMic.setColorFilter(mMicColorDark,  PorterDuff.Mode.MULTIPLY);
            
		} 
		
		// Flag
		mIsStartingProgress = true;
		mIsListening = true;
		
		// Text
		if (mIsShowingList == false || mIsStoredHelpDataInList == false) {
			setBodyRes(R.string.listening);
		}
  	}
	
	/**
	 * Acts only while a countdown has been started. With anim true, it stops the timer and hides
	 * the bar but keeps the wave, because listening goes on. With anim false, it goes back to
	 * idle: the wave is off, the background and text are hidden, and the mic tint is cleared.
	 */
	protected void cancelProgress(boolean anim) {		
		if (mIsStartingProgress) {
			Log.d(TAG, "cancel progress animation " + anim);
			
			mHandler.removeMessages(MSG_EXIT_APP);
			
			// Animation
			if (mProgressBarAnimator != null) {
				if (mProgressBarAnimator.isStarted())
					mProgressBarAnimator.cancel();
			}

			if (mProgress != null) {
				if (mProgress.getVisibility() == View.VISIBLE)
					mProgress.setVisibility(View.INVISIBLE);
			}
			
		    // Flag
			mIsListening = anim; // true, means still in listening but light off
			
			// Not in listening status
			if (!anim) {
				mSoundWave.setEnabled(false);
				mWaveBg.setVisibility(View.INVISIBLE);
				mMainInfo.setVisibility(View.INVISIBLE);
				mIsShowingText = false;
				mIsStartingProgress = false;
				mMic.clearColorFilter();
			}
		}
  	  	
	}	
	
	@Override
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * After this, pending exits and wave resets are dropped, and the activity and context
	 * references are null. No other method may be called afterwards.
	 */
	@Override
	protected void release() {
		if (mProgressBarAnimator != null) {
			if (mProgressBarAnimator.isRunning()) {
				mProgressBarAnimator.cancel();
				mProgressBarAnimator = null;
			}
		}		
		
		releaseWakeLock();
		
		// Stop all messages
		mHandler.removeCallbacksAndMessages(null);
		
		mWaveBg = null;
		mActivity = null;
		mContext = null;
		
	}

	@Override
	protected void onTouchEvent_Press(MotionEvent event) {
	}

	@Override
	protected void onTouchEvent_Move(MotionEvent event) {
	}

	@Override
	protected void onTouchEvent_Up(MotionEvent event) {
	}

	/**
	 * Returns true for every long press; the other touch hooks do nothing.
	 */
	@Override
	public boolean onTouchEvent_LongPress() {
		return true;
	}
	
    /**
     * Ignores null or empty messages. Each call builds a new view holding a plain TextView and
     * puts it in the shared Toast, so the latest message replaces any toast still showing.
     */
    protected void showToastMessage(String message) {
        if (message != null && !message.isEmpty()) {
        	
        	Log.d(TAG, "showToastMessage:");
    		Logger.d(TAG, "message = " + message);
    		
			// Build the Toast view ourselves
			Context context = mContext;		
			String text = message;
			if (mToast == null) {
				mToast = new Toast(context);
			}		
			mToast.setDuration(Toast.LENGTH_LONG);			
			LinearLayout layout = new LinearLayout(context);  
			TextView tv = new TextView(context);   
			tv.setText(text);
			layout.addView(tv);
			mToast.setView(layout);
			mToast.show();
		}
    }
    
    /**
     * True when at least one activity can handle the speech-recognition intent.
     */
    private boolean isGoogleVoiceRecognitionExist() {
        boolean found = true; 
        PackageManager pm = mContext.getPackageManager();
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list.size() == 0)
        	found = false;
        return found;
    }
    
    @Override
    public boolean isVisible(){
        return true;
    }

	/**
	 * Static with a weak reference, so messages still in the queue do not keep the launcher alive.
	 * Messages that arrive after the launcher is collected are dropped.
	 */
	static class MsgHandler extends Handler
	{
		WeakReference<HtcSpeakerLauncher> mLauncher;

		MsgHandler(HtcSpeakerLauncher launcher)
		{
			this.mLauncher = new WeakReference<HtcSpeakerLauncher>(launcher);
		}

		@Override
		public void handleMessage(Message msg)
		{
			HtcSpeakerLauncher launcher = mLauncher.get();
			if(launcher != null)
			{
				switch (msg.what)
				{
					case MSG_SHOW_PROGRESS:
						launcher.startProgress();
						break;
						
					case MSG_HIDE_PROGRESS:
						launcher.cancelProgress(false);
						break;
						
					case MSG_REDRAW_LIST:
						launcher.drawListView();
						launcher.refreshListView();
						launcher.showList(true);
						break;
						
					case MSG_ORIENTATION_CHANGE:
						launcher.onOrientationChange(msg.arg1);
						break;
						
					case MSG_SET_WAVE_STRENGTH:
						// Each strength update cancels the pending reset and schedules a new one,
						// so the wave drops back only after 700 ms without updates.
						removeMessages(MSG_RESET_WAVE_STRENGTH);
						launcher.setAudioPower(msg.arg1);
						sendEmptyMessageDelayed(MSG_RESET_WAVE_STRENGTH, 700);
						break;
						
					case MSG_RESET_WAVE_STRENGTH:
						// A value that is not positive, so the reset redraws the wave without
						// cancelling the countdown.
						launcher.setWaveStrength(-1000);
						break;
						
					case MSG_SCROLL_PAGE:
						launcher.scrollPage();
						break;
						
					case MSG_EXIT_APP:
					{
						Log.d(TAG, "handleMessage: " + msg.what);
						// Clears any other queued exit messages so exitApp runs only once.
						removeMessages(MSG_EXIT_APP);
						launcher.exitApp();
						break;
					}
						
					default:
						break;
				}
			}
		}
	}

}
