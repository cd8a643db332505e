/*
 * An abstract overlay panel that a BaseSpeakerActivity hosts inside its layout, with subclasses
 * filling in empty hook methods. load() runs initData, inflateView, addView and refresh in that
 * order, then creates a wake lock; refreshLayout re-inflates the children, for example after an
 * orientation change. handleSearchCompleted turns a search state and SearchResult into calls on
 * the on* hooks. Most requests to the activity (speech, progress wheel, audio focus, exit,
 * scrolling) go out as Handler messages with numeric what codes and Bundle extras, and are skipped
 * once destory() has cleared _mActivity. A list section shows mDataList through an
 * HTCSpeakerListAdapter and pages it three rows at a time.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.htc.HTCSpeaker.Action.HTCSpeakerActionBuilder;
import com.htc.HTCSpeaker.Action.HTCSpeakerListAdapter;
import com.htc.HTCSpeaker.SearchResult;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOverlayActivityView extends RelativeLayout {
	final String TAG = "BaseOverlayActivityView";
	private int mOrientation;
	private int layoutResId;
	private Animation mScaleAnim, mAlphaAnim;
	protected LinearLayout.LayoutParams layoutParams;
	/**
	 * Set in the constructor and nulled by destory(); the helpers that post to its handler check
	 * it for null first, so they become no-ops after destory().
	 */
	BaseSpeakerActivity _mActivity;
	/**
	 * Null until load() creates it, so acquireWakeLock and releaseWakeLock do nothing before then.
	 */
	private PowerManager.WakeLock mWakeLock;

	private HTCSpeakerListAdapter mMatchAdapter;
	private HtcListView mMatchList;
	private LinearLayout mListLayout;
	private List<HTCSpeakerBaseEntry> mDataList = new ArrayList();
	protected int mListviewIndex = -1;
	/**
	 * Index of the last row that scrollPage has moved to; it starts at 3 and setDataList resets it
	 * to 3.
	 */
	private int mListShowedItemsNum = LIST_ITEMS_IN_A_PAGE;
	private static final int LIST_ITEMS_IN_A_PAGE = 3;
	/**
	 * Tracks whether a focus request message has been sent, so requestAudioFocus and
	 * abandonAudioFocus each post only when the state flips, and destory() abandons only when it
	 * is set.
	 */
	private boolean mAudioFocus = false;

	public BaseOverlayActivityView(BaseSpeakerActivity a, int layoutResId) {
		super(a);
		_mActivity = a;
		setService(a);
		this.layoutResId = layoutResId;
	}

	/**
	 * The constructor passes the activity to super, so getContext() returns that same activity
	 * here.
	 */
	public BaseSpeakerActivity getService() {
		return (BaseSpeakerActivity) getContext();
	}

	protected void setContext(Context a) {

	}

	/**
	 * Called from the constructor while super construction is still running, so subclass field
	 * initializers have not yet run when an override executes.
	 */
	protected void setService(BaseSpeakerActivity a) {

	}

	public int getLayoutGravity() {
		return Gravity.TOP;
	}

	/**
	 * Mode 3 adds FLAG_SHOW_WHEN_LOCKED; every other mode returns only the three non-focus and
	 * outside-touch flags.
	 */
	private int genWindowFlags(int mode) {
		return (mode == 3) ? (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) : (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}

	/**
	 * Builds wrap_content params with gravity from getLayoutGravity (TOP by default) and margins
	 * from dimension resources, then calls onSetupLayoutParams so a subclass can change them
	 * before addView uses them.
	 */
	private void setupLayoutParams() {
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = getLayoutGravity();
		Resources res = getResources();
		layoutParams.leftMargin = res.getDimensionPixelSize(R.dimen.margin_m_2);
		layoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.margin_m_2);
		layoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.margin_l);
		onSetupLayoutParams();
	}

	protected void onSetupLayoutParams() {
	}

	protected void initData() {
	}

	/**
	 * A negative layoutResId skips everything here, so no animations are prepared and
	 * onInflateView is not called. The orientation is read before prepareAnimation because it
	 * picks the animations from it.
	 */
	protected void inflateView() {
		if (layoutResId >= 0) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(layoutResId, this);
			mOrientation = getResources().getConfiguration().orientation;
			prepareAnimation();
			setContext(_mActivity);
			onInflateView();
		}
	}

	/**
	 * Portrait grows the list vertically over 0–330 ms and then fades it in over 330–660 ms.
	 * Landscape grows it horizontally over 330–660 ms and fades it over 660–990 ms. Any other
	 * orientation keeps the previous animations, which are null on the first inflate.
	 */
	private void prepareAnimation() {
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mScaleAnim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
			mScaleAnim.setDuration(330);
			mAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
			mAlphaAnim.setDuration(330);
			mAlphaAnim.setStartOffset(330);
		} else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			mScaleAnim = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
			mScaleAnim.setDuration(330);
			mScaleAnim.setStartOffset(330);
			mAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
			mAlphaAnim.setDuration(330);
			mAlphaAnim.setStartOffset(660);
		}
	}

	protected void onInflateView() {
	}

	public boolean isVisible() {
		return true;
	}

	/**
	 * Only onSetupLayoutParams runs here, not setupLayoutParams, so the hook adjusts the existing
	 * layoutParams without rebuilding them. The host layout is then asked to lay out again before
	 * refresh updates visibility and views.
	 */
	public void refreshLayout() {
		mOrientation = getResources().getConfiguration().orientation;

		if (isVisible()) {
			removeAllViews();
			inflateView();
			onSetupLayoutParams();
			this.getService().getLayout().requestLayout();
			refresh();
		}
	}

	/**
	 * The view is added as GONE through super.setVisibility, which bypasses the
	 * onVisibilityToChange veto. refresh() in load() then decides whether it is shown.
	 */
	protected void addView() {
		this.setupLayoutParams();
		this.getService().getLayout().addView(this, layoutParams);
		super.setVisibility(View.GONE);
	}

	/**
	 * addView must follow inflateView because refresh and refreshViews work on the inflated
	 * children. The wake lock is only created here; acquireWakeLock is what acquires it.
	 */
	protected void load() {
		Log.d(TAG, "load");
		this.initData();
		this.inflateView();
		this.addView();
		this.refresh();

		mWakeLock = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				"HtcSpeakerShowActivityWakeLock_60");
		Log.d(TAG, "FULL_WAKE_LOCK | ON_AFTER_RELEASE");
	}

	/**
	 * Only detaches and clears the children; list fields, audio focus state and the wake lock
	 * object are left untouched, and load() in reload creates a new wake lock.
	 */
	protected void unload() {
		this.getService().getLayout().removeView(this);
		removeAllViews();
		Log.d(TAG, "unload");
	}

	protected void reload() {
		Log.d(TAG, "reload");
		unload();
		load();
	}

	protected void release() {

	}

	/**
	 * Audio focus is abandoned before _mActivity is nulled because abandonAudioFocus posts through
	 * the activity's handler. Detaching the adapter and then nulling _mActivity turns later list
	 * clicks and helper calls into no-ops.
	 */
	public void destory() {
		Log.d(TAG, "destory");
		release();
		if (mAudioFocus) {
			abandonAudioFocus();
		}
		this.getService().getLayout().removeView(this);
		if (mMatchList != null) {
			mMatchList.setAdapter(null);
		}
		_mActivity = null;
	}

	/**
	 * Goes through the overridden setVisibility, so onVisibilityToChange can veto the change;
	 * refreshViews runs only on the visible branch.
	 */
	public void refresh() {
		if (!this.isVisible()) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			refreshViews();
		}
	}

	protected void refreshViews() {
	}

	protected boolean showNotificationHidden() {
		return true;
	}

	protected boolean onVisibilityToChange(int visibility) {
		return true;
	}

	protected View animationView() {
		return this;
	}

	/**
	 * Calls super directly, skipping both the unchanged-value check and the onVisibilityToChange
	 * veto.
	 */
	protected void hide() {
		super.setVisibility(View.GONE);
		Log.d(TAG, "hide()");
	}

	protected void show() {
		super.setVisibility(View.VISIBLE);
		Log.d(TAG, "show()");
	}

	protected void goToBackground() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		setClickable(false);
	}

	/**
	 * Does nothing when the visibility is unchanged, and nothing when the hook returns false.
	 */
	public void setVisibility(int visibility) {
		if (getVisibility() != visibility) {
			if (!onVisibilityToChange(visibility)) {
				return;
			}
			super.setVisibility(visibility);
		}
	}

	protected int getLeftOnScreen() {
		int[] location = { 0, 0 };
		getLocationOnScreen(location);
		return location[0];
	}

	protected int getTopOnScreen() {
		int[] location = { 0, 0 };
		getLocationOnScreen(location);
		return location[1];
	}

	/**
	 * Both edges count as inside: for a view at screen x 100 with width 50, any x from 100 to 150
	 * inclusive passes.
	 */
	protected boolean isInside(View view, int x, int y) {
		int[] location = { 0, 0 };
		view.getLocationOnScreen(location);
		return (x >= location[0] && x <= location[0] + view.getWidth() && y >= location[1] && y <= location[1]
				+ view.getHeight());
	}

	protected void onTouchEvent_Up(MotionEvent e) {
	}

	protected void onTouchEvent_Move(MotionEvent e) {
	}

	protected void onTouchEvent_Press(MotionEvent e) {
	}

	public boolean onTouchEvent_LongPress() {
		return false;
	}

	/**
	 * Only down, up and move reach the hooks; cancel and other actions do not. The result is
	 * always super's, so the hooks cannot consume the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			onTouchEvent_Press(e);
		} else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
			onTouchEvent_Up(e);
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
			onTouchEvent_Move(e);
		}
		return super.onTouchEvent(e);
	}

	/**
	 * The progress wheel is hidden for every state. A null result leaves all arrays null and
	 * dataCount 0. States 0, 4, 5, 6, 7, 9 and 10 go to onSearchStateCallback, whose return value
	 * is ignored; unlisted states are dropped.
	 */
	protected void handleSearchCompleted(int state,SearchResult result) {
		int actions[] = null;
		int confidences[] = null;
		int extraConfidences[] = null;
		String matchedData[] = null;
		int dataCount = 0;
		int category[] = null;
		
		hideProgress(); //Hide the wheel
		
		Log.d(TAG, "handleSearchCompleted: state = " + state);

		if (result != null) {
			actions = result.getAction();
			confidences = result.getConfidence();
			extraConfidences = result.getExtraConfidence();
			matchedData = result.getData();
			category = result.getCategory();
			
			// Only the actions array is counted; the other arrays are checked for null in state 3
			// but their lengths are not checked.
			dataCount = (actions != null ? actions.length : 0);
			
		}

		switch (state) {
		case 0:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
			onSearchStateCallback(state);
			break;
		case 1:
			onSearchResultDefault(actions, confidences, extraConfidences, matchedData, category);
			break;
		case 2:
			onPickListWithScenario(actions, confidences, extraConfidences, matchedData, category);
			break;
		case 3:
			// With two actions, only element 0 of actions, confidences, matchedData and category
			// is passed; extraConfidences is never used in this state.
			if (dataCount > 0) {
				if (actions != null && confidences != null && matchedData != null && category != null) {
					onPickList(actions[0], confidences[0], matchedData[0],
							category[0]);
				} else {
					Log.d(TAG, "No Data, array is wrong");
				}
			} else {
				Log.d(TAG, "No Data");
			}
			break;
		case 8:
			onSearchResultTimeout(1);
			break;
		case 11:
			onSearchResultMore();
			break;
		default:
			break;
		}
	}

	protected void onSearchResultDefault(int actions[], int confidences[],
			int extraConfidences[], String matchedData[], int category[]) {
		Log.d(TAG, "onSearchResultDefault");
	}

	protected void onSearchResultTimeout(int dataCount) {
		Log.d(TAG, "onSearchResultTimeout");
	}

	/**
	 * Posts message 161; an override that does not call super skips this post.
	 */
	protected void onSearchResultMore() {
		Log.d(TAG, "onSearchResultMore");
		if (_mActivity != null) {
			_mActivity.getHandler().sendEmptyMessage(161);
		}
	}

	protected boolean onSpeechCallback(int state) {
		return false;
	}

	protected boolean onSearchStateCallback(int state) {
		return false;
	}

	protected void onPickListWithScenario(int actions[], int confidences[],
			int extraConfidences[], String matchedData[], int category[]) {
		
	}

	protected void onPickList(int action, int confidence, String matchedData,
			int category) {
	}

	/**
	 * Must run after inflation, because it looks up list_layout and list_view among the children.
	 * mDataList is cast to ArrayList, so any list given to setDataList must be an ArrayList. The
	 * divider gets a margin_l inset on its left and right.
	 */
	protected void drawListView() {
		Log.d(TAG, "drawListView()");
		if (mDataList == null) {
			mDataList = new ArrayList();
		}
		mListLayout = (LinearLayout) findViewById(R.id.list_layout);
		mMatchList = (HtcListView) findViewById(R.id.list_view);
		mMatchAdapter = new HTCSpeakerListAdapter(getContext(),
				(ArrayList<HTCSpeakerBaseEntry>) mDataList,_mActivity.getThemeColors());

		mMatchList.setAdapter(mMatchAdapter);
		mMatchList.setCacheColorHint(0);

		int padding = (int) this.getResources().getDimensionPixelSize(R.dimen.margin_l);
		InsetDrawable dividerView = new InsetDrawable(mMatchList.getDivider(),
				padding, 0, padding, 0);
		mMatchList.setDivider(dividerView);

		mMatchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(_mActivity != null) {
					// The clicked position is forwarded to the activity; clicks after destory()
					// are ignored.
					_mActivity.onListViewItemClick(position);
				}
			}

		});

	}

	/**
	 * Posts message 157 with the list under "data_list"; its entries must be Parcelable for the
	 * cast to hold.
	 */
	protected void switchDataList() {
		if (_mActivity != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList(
					"data_list",
					(ArrayList<? extends Parcelable>) mDataList);// cast to
																	// ArrayList,because
																	// putParcelableArrayList
																	// only
																	// receive
																	// this
																	// type
			Message message = Message.obtain(_mActivity.getHandler());
			message.what = 157;
			message.setData(bundle);
			_mActivity.getHandler().sendMessage(message);
		}
	}

	protected List<HTCSpeakerBaseEntry> getDataList() {
		if (mDataList == null) {
			mDataList = new ArrayList();
		}
		return mDataList;
	}

	/**
	 * Null is ignored. Otherwise the reference is kept as given and the paging counter goes back
	 * to 3.
	 */
	protected void setDataList(List<HTCSpeakerBaseEntry> datalist) {
		if (datalist != null) {
			mDataList = datalist;
			mListShowedItemsNum = LIST_ITEMS_IN_A_PAGE;
		}

	}

	/**
	 * Does nothing when there are 3 rows or fewer. With 8 rows, starting at 3: first call 3+3-1=5,
	 * next 7, next 9 clamped to 7, which equals the counter, so nothing more happens.
	 */
	protected void scrollPage() {
		Log.d(TAG, "scrollPage() " + (mMatchAdapter != null ? mMatchAdapter.getCount() : 0));
		if (mMatchList == null || mMatchAdapter == null
				|| mMatchAdapter.getCount() <= LIST_ITEMS_IN_A_PAGE) {
			return;
		}
		int position = mListShowedItemsNum + LIST_ITEMS_IN_A_PAGE - 1;
		if (position > mMatchAdapter.getCount() - 1) {
			position = mMatchAdapter.getCount() - 1;
		}
		if (position != mListShowedItemsNum) {
			mMatchAdapter.setSelectedIndex(position);
			mMatchAdapter.notifyDataSetChanged();
			mMatchList.smoothScrollToPosition(position);
			mListShowedItemsNum = position;
			Log.d(TAG, "position = " + position);
		}
	}

	/**
	 * Returns false when the list has not been built or the position is outside 0..count-1;
	 * otherwise it selects the row and scrolls it to the top.
	 */
	public boolean scrollToPosition(int position) {
		boolean isScrollToPosition = false;
		if (mMatchAdapter == null || mMatchList == null) {
			return isScrollToPosition;
		}
		Log.d(TAG, "scrollToPosition:" + position);
		if (position >= 0 && position < mMatchAdapter.getCount()) {
			mMatchAdapter.setSelectedIndex(position);
			mMatchAdapter.notifyDataSetChanged();
			mMatchList.smoothScrollToPositionFromTop(position, 0);
			isScrollToPosition = true;
		}
		return isScrollToPosition;
	}

	/**
	 * Asynchronous form: the activity's handler receives message 156 with the position in arg1.
	 */
	protected void scrollToPositionEx(int position) {
		if (_mActivity != null) {
			Message message = _mActivity.getHandler().obtainMessage();
			message.what = 156;
			message.arg1 = position;
			_mActivity.getHandler().sendMessage(message);
		}
	}

	public void refreshListView() {
		if (mMatchAdapter != null) {
			mMatchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The list is cleared in place, so any holder of this same list instance, such as the adapter
	 * built from it, sees it empty.
	 */
	public void clearListView() {
		if (mDataList != null) {
			mDataList.clear();
		}
		refreshListView();
	}

	/**
	 * Needs drawListView to have run, since mListLayout is used whenever mMatchList is set. The
	 * animations play only when going from hidden to shown. Hiding sets the layout to GONE but the
	 * list only to INVISIBLE.
	 */
	protected void showList(boolean show) {
		if (mMatchList != null) {
			if (show) {
				hideProgress();
			}
			if (show && mListLayout.getVisibility() != View.VISIBLE) {
				mListLayout.startAnimation(mScaleAnim);
				mMatchList.startAnimation(mAlphaAnim);
			}
			mListLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			mMatchList.setVisibility(show ? View.VISIBLE
					: View.INVISIBLE);

		}
	}

	/**
	 * Builds action 16 with SPEAK_AGAIN set to true; a failure is only logged.
	 */
	protected void speakAgain() {
		Bundle requestBundle = new Bundle();
		requestBundle.putBoolean("SPEAK_AGAIN", true);
		boolean canPerformBoolean = HTCSpeakerActionBuilder
				.createSpeakerAction(getContext(),
						16, null, null, null, null,requestBundle);
		if (!canPerformBoolean) {
			Log.d(TAG,"createSpeakerAction failed");
		}
	}

	/**
	 * True only when the string parses as an int: "3.5", a value beyond int range, or null all
	 * give false.
	 */
	protected boolean isNumericFormat(String oldStr) {
		boolean isNumeric = false;
		try {
			Integer.parseInt(oldStr);
			isNumeric = true;
		} catch (NumberFormatException e) {
		}
		return isNumeric;
	}

	/**
	 * For example ("12", 0) gives 12 and ("x", 7) gives 7.
	 */
	protected int getIntByString(String oldStr, int originValue) {
		int newValue = originValue;
		try {
			newValue = Integer.parseInt(oldStr);

		} catch (NumberFormatException e) {
		}
		return newValue;
	}

	/**
	 * Posts message 204 carrying the speech text, scenario and time-out.
	 */
	protected void ttsWitchScenario(String strSpeech, int scenario, int timeOut) {
		Log.d(TAG, "ttsWitchScenario:");
		Logger.d(TAG, "strSpeech = " + strSpeech);
		if (_mActivity != null) {
			Bundle bundle = new Bundle();
			bundle.putString("tts_string", strSpeech);
			bundle.putInt("scenario", scenario);
			bundle.putInt("time_out", timeOut);
			Message message = _mActivity.getHandler().obtainMessage();
			message.what = 204;
			message.setData(bundle);
			_mActivity.getHandler().sendMessage(message);
		}
	}

	protected void playSpeech(String strSpeech) {
		Log.d(TAG, "playSpeech:");
		Logger.d(TAG, "strSpeech = " + strSpeech);
		if (_mActivity != null) {
			Bundle bundle = new Bundle();
			bundle.putString("tts_string", strSpeech);
			Message message = Message.obtain(_mActivity.getHandler());
			message.what = 201;
			message.setData(bundle);
			_mActivity.getHandler().sendMessage(message);
		}
	}

	/**
	 * Posts message 203 with the prompt text, the spoken choices under "pick_list_ary" and the
	 * time-out.
	 */
	protected void pickFromList(String strSpeech, String strPickList[], int timeOut) {
		Log.d(TAG, "pickFromList:");
		Logger.d(TAG, "strSpeech = " + strSpeech);
		if (_mActivity != null) {
			Bundle bundle = new Bundle();
			bundle.putString("tts_string", strSpeech);
			bundle.putStringArray("pick_list_ary", strPickList);
			bundle.putInt("time_out", timeOut);
			Message message = Message.obtain(_mActivity.getHandler());
			message.what = 203;
			message.setData(bundle);
			_mActivity.getHandler().sendMessage(message);
		}
	}

	protected void setBodyText(String strBodyText) {
		if (_mActivity != null) {
			Bundle bundle = new Bundle();
			bundle.putString("bodytext", strBodyText);
			Message message = _mActivity.getHandler().obtainMessage();
			message.what = 205;
			message.setData(bundle);
			_mActivity.getHandler().sendMessage(message);
		}
	}

	protected void showProgress() {
		if (_mActivity != null) {
			_mActivity.getHandler().sendEmptyMessage(154);
		}
	}

	protected void hideProgress() {
		if (_mActivity != null) {
			_mActivity.getHandler().sendEmptyMessage(155);
		}
	}

	/**
	 * The flag is set before the null check, so it stays true even when no message could be
	 * posted.
	 */
	protected void requestAudioFocus() {
		if (!mAudioFocus) {
			mAudioFocus = true;
			if (_mActivity != null) {
				_mActivity.getHandler().sendEmptyMessage(159);
			}
		}
	}

	protected void abandonAudioFocus() {
		if (mAudioFocus) {
			mAudioFocus = false;
			if (_mActivity != null) {
				_mActivity.getHandler().sendEmptyMessage(160);
			}
		}

	}

	protected void exitApp() {
		if (_mActivity != null) {
			_mActivity.getHandler().sendEmptyMessage(158);
		}
	}

	 protected void showAllUI() {
		 Log.d(TAG, "showAllUI");
		 if (_mActivity != null) {
				_mActivity.getHandler().sendEmptyMessage(163);
			}
		 
	 }
	 
	 protected void hideWhenLocked() {
		 Log.d(TAG, "hideWhenLocked");
		 if (_mActivity != null) {
				_mActivity.hideWhenLocked();
			}
		 
	 }

	/**
	 * Does nothing before load(). A held lock is released first, so acquire(10000) after
	 * acquire(5000) leaves one hold with the new 10 s timeout instead of two reference-counted
	 * holds.
	 */
	protected void acquireWakeLock(long duration) {
		if (_mActivity != null) {

			Log.d(TAG,
					"acquireWakeLock:" + duration + ", LaunchFrom = "
							+ _mActivity.getOriginalLaunchFrom());
		}
		if (mWakeLock != null) {
			synchronized (mWakeLock) {
				releaseWakeLock();
				mWakeLock.acquire(duration);
				Log.d(TAG, "acquireWakeLock: acquired");
			}
		}
	}

	protected void releaseWakeLock() {
		if (_mActivity != null) {
			Log.d(TAG,
					"releaseWakeLock: LaunchFrom ="
							+ _mActivity.getOriginalLaunchFrom());
		}
		if (mWakeLock != null) {
			// Checking isHeld avoids release() on an unheld reference-counted wake lock, which
			// throws.
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
				Log.d(TAG, "releaseWakeLock: released");
			} else {
				Log.d(TAG, "releaseWakeLock: not held");
			}
		}
	}

	protected void playNotificationSound() {
		if (_mActivity != null) {
			int launchFrom = _mActivity.getOriginalLaunchFrom();
			// The sound is played only when the original launch value is 3.
			if (launchFrom == 3) {
				_mActivity.playNotificationSound(true);
			}
		}
	}

	/**
	 * Falls back to 0 when there is no adapter or the adapter reports a negative index; the
	 * negative case is logged as a warning.
	 */
	protected int getAdapterSelectedIndex() {

		int selectedIndex = 0;

		if (mMatchAdapter != null) {
			int adapterResult = mMatchAdapter.getSelectedIndex();
			if (adapterResult < 0) {
				Log.w(TAG,
						"mMatchAdapter.getSelectedIndex() < 0, result ="
								+ adapterResult);
			} else {
				selectedIndex = adapterResult;
			}
		}

		return selectedIndex;

	}

	// getter / setter
	public HtcListView getMatchList() {
		return mMatchList;
	}
}
