/*
 * An abstract overlay panel for a voice assistant that lives in its own system window, added and
 * updated through WindowManager, and is owned by the service passed in as its context. load() runs
 * initData, inflateView, addView and refresh in that order and then creates a wake lock; unload()
 * removes the window, reload() does both, and destory() tears it down for good. Search results
 * arrive through handleSearchCompleted, which sorts them by state code into overridable hooks.
 * Most side effects (speech, progress, audio focus, list scrolling, exit) are not done here but
 * posted as Messages to the service's handler. A result list with three items per page is kept in
 * mDataList and shown through an adapter built by drawListView.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Message;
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

/**
 * Subclasses supply a layout resource and override the empty hooks; nothing is inflated or shown
 * until load() runs.
 */
public abstract class BaseOverlayView extends RelativeLayout {
    final String TAG = "BaseOverlayView";

    /**
     * Looked up in drawListView and null until then; showList animates it and toggles its
     * visibility.
     */
    private LinearLayout mListLayout;

    /**
     * Built by prepareAnimation for portrait or landscape only; for any other orientation value
     * they keep their earlier value, which may be null.
     */
    private Animation mScaleAnim;
    private Animation mAlphaAnim;

    /**
     * Read when inflating and again in refreshLayout; it chooses which animation pair
     * prepareAnimation builds.
     */
    private int mOrientation;

    /**
     * A negative id makes inflateView do nothing, so no children, animations or onInflateView call
     * follow.
     */
    private int layoutResId;

    /**
     * Created only in addView, so show, goToBackground and refreshLayout, which change and
     * re-apply it, must run after load.
     */
    protected WindowManager.LayoutParams layoutParams;

    /**
     * The same object as getContext(); the constructor casts it, so a context that is not an
     * HtcSpeakerUiService throws ClassCastException there.
     */
    HtcSpeakerUiService _mService;

    /**
     * Serialized whole by switchDataList; getDataList and drawListView recreate it if it is null.
     */
    private ArrayList<HTCSpeakerBaseEntry> mDataList = new ArrayList<HTCSpeakerBaseEntry>();

    private HtcListView mMatchList;
    private HTCSpeakerListAdapter mMatchAdapter;

    protected int mListviewIndex = -1;

    /**
     * Page size shared by scrollPage and getSearchResultMorePosition.
     */
    private static final int LIST_ITEMS_IN_A_PAGE = 3;
    /**
     * Index of the last row reached by scrollPage; starts at 3 and setDataList resets it to 3.
     */
    private int mListShowedItemsNum = LIST_ITEMS_IN_A_PAGE;

    /**
     * Records whether a focus request has been posted, so each request or abandon message is sent
     * only once per change and destory abandons only when it is set.
     */
    private boolean mAudioFocus = false;

    /**
     * Created in load and null before it, so acquireWakeLock and releaseWakeLock do nothing until
     * then.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * setService runs before layoutResId is stored, so an override of it cannot rely on that
     * field.
     */
    public BaseOverlayView(BaseOverlayService context, int layoutResId) {
        super(context);
        _mService = (HtcSpeakerUiService) context;
        setService(context);
        this.layoutResId = layoutResId;
    }

    public BaseOverlayService getService() {
        return (BaseOverlayService) getContext();
    }

    protected void setContext(Context context) {

    }

    protected void setService(BaseOverlayService service) {

    }

    public int getLayoutGravity() {
        return Gravity.TOP;
    }

    /**
     * Every type gets watch-outside, not-touch-modal and not-focusable, so the overlay never takes
     * key focus and touches outside it reach the windows behind; goToBackground passes -1 to get
     * only this base set.
     */
    private int genWindowFlags(int type) {
        // launch type 3 additionally shows the overlay above the lock screen
        if (type == 3) {
            return WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        } else {
            return WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
    }

    /**
     * Builds a wrap-content, translucent window of TYPE_PHONE with the base flags and the gravity
     * from getLayoutGravity.
     */
    private void setupLayoutParams() {
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = getLayoutGravity();

        // Called last so a subclass's changes win over the defaults; refreshLayout calls it again
        // on the same params object.
        onSetupLayoutParams();
    }

    protected void onSetupLayoutParams() {

    }

    protected void initData() {

    }

    /**
     * Children are inflated into this view as root; onInflateView runs after they exist, so
     * subclasses can look them up there.
     */
    protected void inflateView() {
        if (this.layoutResId >= 0) {
            LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(this.layoutResId, this);
            mOrientation = getResources().getConfiguration().orientation;
            prepareAnimation();
            setContext(_mService);
            onInflateView();
        }
    }

    /**
     * Portrait grows the height from 0 for 330 ms and starts the fade at 330 ms, right after;
     * landscape waits 330 ms, grows the width, then fades from 660 ms. showList runs the scale on
     * mListLayout and the fade on mMatchList, so the list appears only once its frame is open.
     */
    private void prepareAnimation() {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mScaleAnim = new ScaleAnimation(1f, 1f, 0f, 1f);
            mScaleAnim.setDuration(330L);
            mAlphaAnim = new AlphaAnimation(0f, 1f);
            mAlphaAnim.setDuration(330L);
            mAlphaAnim.setStartOffset(330L);
        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mScaleAnim = new ScaleAnimation(0f, 1f, 1f, 1f);
            mScaleAnim.setDuration(330L);
            mScaleAnim.setStartOffset(330L);
            mAlphaAnim = new AlphaAnimation(0f, 1f);
            mAlphaAnim.setDuration(330L);
            mAlphaAnim.setStartOffset(660L);
        }
    }

    protected void onInflateView() {

    }

    /**
     * Subclasses override this; refresh and refreshLayout both use it to decide whether to show
     * and redraw.
     */
    public boolean isVisible() {

        return true;
    }

    /**
     * When isVisible() is false only the orientation is recorded; nothing is re-inflated.
     */
    public void refreshLayout() {
        mOrientation = getResources().getConfiguration().orientation;

        if (isVisible()) {
            // Old children must go first, because inflate appends into this view and would
            // duplicate the layout.
            removeAllViews();
            inflateView();

            onSetupLayoutParams();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // updateViewLayout only works on a view already added by addView.
            wm.updateViewLayout(this, layoutParams);

            refresh();
        }
    }

    /**
     * The window starts hidden; the refresh that follows in load decides whether it shows.
     * super.setVisibility skips the onVisibilityToChange veto.
     */
    protected void addView() {
        setupLayoutParams();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.addView(this, layoutParams);
        super.setVisibility(View.GONE);
    }

    /**
     * Data is prepared before inflating so inflate hooks can use it, and refresh runs after the
     * window exists. The wake lock is only created here; acquireWakeLock holds it. FULL_WAKE_LOCK
     * keeps the screen on, and ON_AFTER_RELEASE resets the user-activity timer when it is
     * released.
     */
    protected void load() {
        Log.d(TAG, "load");
        initData();
        inflateView();
        addView();
        refresh();

        PowerManager powerMgr = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE,
                "HtcSpeakerShowActivityWakeLock_60");
        Log.d(TAG, "FULL_WAKE_LOCK | ON_AFTER_RELEASE");
    }

    /**
     * Only the window and children are dropped; the wake lock, audio focus and adapter are left as
     * they are.
     */
    protected void unload() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(BaseOverlayView.this);
        removeAllViews();
        Log.d(TAG, "unload");
    }

    /**
     * Rebuilds the window from scratch, so initData and a new wake lock are created again.
     */
    protected void reload() {
        Log.d(TAG, "reload");
        unload();
        load();
    }

    protected void release() {

    }

    /**
     * The release hook runs first while the window is still attached; then audio focus is
     * abandoned if held, the window removed and the adapter detached from the list.
     */
    public void destory() {
        Log.d(TAG, "destory");
        release();
        if (mAudioFocus) {
            abandonAudioFocus();
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(BaseOverlayView.this);
        if (mMatchList != null) {
            mMatchList.setAdapter(null);
        }
    }

    /**
     * Goes through the overridden setVisibility, so onVisibilityToChange can refuse the change;
     * refreshViews runs only on the visible path.
     */
    public void refresh() {
        if (!isVisible()) {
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

    /**
     * Returning false keeps the current visibility.
     */
    protected boolean onVisibilityToChange(int value) {

        return true;
    }

    protected View animationView() {

        return this;
    }

    /**
     * hide and show call super.setVisibility directly, so onVisibilityToChange cannot block them.
     */
    protected void hide() {
        super.setVisibility(View.GONE);
        Log.d(TAG, "hide()");
    }

    /**
     * When the service reports launch source 3, the flags are rebuilt with FLAG_SHOW_WHEN_LOCKED
     * and re-applied so the panel shows over the lock screen.
     */
    protected void show() {
        super.setVisibility(View.VISIBLE);

        if (_mService.getLaunchFrom() == 3) {
            layoutParams.flags = genWindowFlags(_mService.getLaunchFrom());
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(BaseOverlayView.this, layoutParams);
        }
        Log.d(TAG, "show()");
    }

    /**
     * Re-applies only the base flags, which drops FLAG_SHOW_WHEN_LOCKED.
     */
    protected void goToBackground() {
        layoutParams.flags = genWindowFlags(-1);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(BaseOverlayView.this, layoutParams);
    }

    /**
     * An unchanged value returns at once, so the hook sees only real changes; for example VISIBLE
     * while already VISIBLE does nothing.
     */
    @Override
    public void setVisibility(int value) {
        int oldValue = getVisibility();
        if (oldValue != value) {
            if (onVisibilityToChange(value)) {
                super.setVisibility(value);
            }
        }
    }

    protected int getLeftOnScreen() {
        int[] lcoation = new int[2];
        getLocationOnScreen(lcoation);
        return lcoation[0];
    }

    protected int getTopOnScreen() {
        int[] lcoation = new int[2];
        getLocationOnScreen(lcoation);
        return lcoation[1];
    }

    /**
     * Compares screen coordinates with inclusive edges: a view at x=100 with width 50 counts x=150
     * as inside and x=151 as outside.
     */
    protected boolean isInside(View v, int x, int y) {
        boolean isInside = false;
        int[] lcoation = new int[2];
        v.getLocationOnScreen(lcoation);

        if (x >= lcoation[0] && x <= lcoation[0] + v.getWidth()) {
            if (y >= lcoation[1] && y <= lcoation[1] + v.getHeight()) {
                isInside = true;
            }
        }
        return isInside;
    }

    protected void onTouchEvent_Up(MotionEvent event) {

    }

    protected void onTouchEvent_Move(MotionEvent event) {

    }

    protected void onTouchEvent_Press(MotionEvent event) {

    }

    public boolean onTouchEvent_LongPress() {

        return false;
    }

    /**
     * Down, up and move go to the hooks; other actions are ignored. The result always comes from
     * super, so the hooks cannot consume the event, and onTouchEvent_LongPress is never called
     * here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onTouchEvent_Press(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onTouchEvent_Up(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onTouchEvent_Move(event);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Progress is hidden for every state, including unlisted ones, which then do nothing more.
     * With a null result every array stays null and is passed on as null.
     */
    protected void handleSearchCompleted(int state, SearchResult result) {
        int[] action = null;
        int[] confidence = null;
        int[] extraConfidence = null;
        String[] data = null;
        int[] category = null;

        hideProgress();

        Log.d(TAG, "handleSearchCompleted: state = " + state);
        if (result != null) {
            action = result.getAction();
            confidence = result.getConfidence();

            extraConfidence = result.getExtraConfidence();
            data = result.getData();
            category = result.getCategory();
        }

        switch (state) {
            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
                // The hook's return value is ignored.
                onSearchStateCallback(state);
                break;
            case 1:
                onSearchResultDefault(action, confidence, extraConfidence, data, category);
                break;
            case 2:
                onPickListWithScenario(action, confidence, extraConfidence, data, category);
                break;
            // Only the first element of each array is used. An empty or null action only logs; a
            // non-empty action with a null confidence, data or category returns early.
            // extraConfidence is neither checked nor passed.
            case 3: {
                if (!((action != null ? action.length : 0) > 0)) {
                    Log.d(TAG, "No Data");
                } else {
                    if (action == null || confidence == null || data == null || category == null) {
                        Log.d(TAG, "No Data, array is wrong");
                        return;
                    }
                    onPickList(action[0], confidence[0], data[0], category[0]);
                }
                break;
            }
            // A timeout always reports a count of 1.
            case 8:
                onSearchResultTimeout(1);
                break;
            case 11:
                onSearchResultMore();
                break;
        }

    }

    protected void onSearchResultDefault(final int[] action, final int[] confidence,
            final int[] extraConfidence, final String[] data, int[] category) {
        Log.d(TAG, "onSearchResultDefault");
    }

    protected void onSearchResultTimeout(int count) {
        Log.d(TAG, "onSearchResultTimeout");
    }

    /**
     * The default posts message 161 to the service; subclasses may override it.
     */
    protected void onSearchResultMore() {
        Log.d(TAG, "onSearchResultMore");
        _mService.getHandler().sendEmptyMessage(161);
    }

    protected boolean onSpeechCallback(int stateSpeechEngine) {

        return false;
    }

    protected boolean onSearchStateCallback(int state) {

        return false;
    }

    protected void onPickListWithScenario(int[] action, int[] confidence, int[] extraConfidence,
            String[] data, int[] category) {

    }

    protected void onPickList(int action, int confidence, String data, int category) {

    }

    /**
     * Must run after inflation, since it looks up list_layout and list_view. Each call builds a
     * new adapter over the current mDataList; the list's cache colour hint is set to 0 and its
     * divider inset by margin_l on both sides. Clicks go to the service's onListViewItemClick, not
     * this class's.
     */
    protected void drawListView() {
        Log.d(TAG, "drawListView()");

        if (mDataList == null) {
            mDataList = new ArrayList<HTCSpeakerBaseEntry>();
        }

        mListLayout = (LinearLayout) findViewById(R.id.list_layout);

        mMatchList = (HtcListView) findViewById(R.id.list_view);

        mMatchAdapter = new HTCSpeakerListAdapter(getContext(), mDataList, _mService
                .getThemeColors());
        mMatchList.setAdapter(mMatchAdapter);

        mMatchList.setCacheColorHint(0);

        int margin = getResources().getDimensionPixelSize(R.dimen.margin_l);
        InsetDrawable divider = new InsetDrawable(mMatchList.getDivider(), margin, 0, margin, 0);
        mMatchList.setDivider(divider);

        mMatchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                _mService.onListViewItemClick(position);
            }

        });
    }

    /**
     * putParcelableArrayList needs Parcelable entries; the list is sent as "data_list" with what
     * 157.
     */
    protected void switchDataList() {
        Bundle data = new Bundle();
        data.putParcelableArrayList("data_list", mDataList);
        Message msg = Message.obtain(_mService.getHandler());
        msg.what = 157;
        msg.setData(data);
        _mService.getHandler().sendMessage(msg);

    }

    protected ArrayList<HTCSpeakerBaseEntry> getDataList() {
        if (mDataList == null) {
            mDataList = new ArrayList<HTCSpeakerBaseEntry>();
        }
        return mDataList;
    }

    /**
     * A null argument is ignored and keeps the old list; a new list resets paging to the first
     * page.
     */
    protected void setDataList(ArrayList<HTCSpeakerBaseEntry> dataList) {
        if (dataList != null) {
            mDataList = dataList;
            mListShowedItemsNum = LIST_ITEMS_IN_A_PAGE;
        }
    }

    /**
     * Needs more than three rows. The target is the last row reached plus two, clamped to the
     * final index, and it stops when that gives no progress. With 7 rows: 3 goes to 5, then 6,
     * then 8 clamps to 6, equal to the current row, so it returns. With 4 rows, 5 clamps to 3 and
     * nothing scrolls.
     */
    protected void scrollPage() {
        Log.d(TAG, "scrollPage() " + (mMatchAdapter == null ? "null" : mMatchAdapter.getCount()));
        if (mMatchList == null || mMatchAdapter == null
                || !(mMatchAdapter.getCount() > LIST_ITEMS_IN_A_PAGE)) {
            return;
        }

        int position = mListShowedItemsNum + LIST_ITEMS_IN_A_PAGE - 1;
        if (position > mMatchAdapter.getCount() - 1) {
            position = mMatchAdapter.getCount() - 1;
        }

        if (position == mListShowedItemsNum) {
            return;
        }

        mMatchAdapter.setSelectedIndex(position);
        mMatchAdapter.notifyDataSetChanged();
        mMatchList.smoothScrollToPosition(position);

        mListShowedItemsNum = position;
        Log.d(TAG, "position = " + position);
    }

    /**
     * Bounds-checked, and unlike scrollPage it leaves mListShowedItemsNum unchanged.
     */
    public boolean scrollToPosition(int position) {
        boolean isScrolled = false;

        if (mMatchAdapter != null && mMatchList != null && position >= 0
                && position < mMatchAdapter.getCount()) {
            mMatchAdapter.setSelectedIndex(position);
            mMatchAdapter.notifyDataSetChanged();
            mMatchList.smoothScrollToPosition(position);
            isScrolled = true;
        }

        return isScrolled;
    }

    /**
     * Posts the position as arg1 with what 156 and does no bounds check; the handler decides what
     * to do with it.
     */
    protected void scrollToPositionEx(int position) {
        Message msg = _mService.getHandler().obtainMessage();
        msg.what = 156;
        msg.arg1 = position;
        _mService.getHandler().sendMessage(msg);
    }

    public void refreshListView() {
        if (this.mDataList != null && mDataList.size() > 0) {

        }
        if (mMatchAdapter != null) {
            mMatchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties the list in place rather than replacing it, then notifies the adapter.
     */
    public void clearListView() {
        if (mDataList != null) {
            mDataList.clear();
        }
        refreshListView();
    }

    /**
     * Does nothing before drawListView, and assumes mListLayout was found whenever mMatchList was.
     * Animations start only when the frame goes from hidden to shown; hiding makes the frame GONE
     * but the list only INVISIBLE.
     */
    protected void showList(boolean isShow) {
        if (mMatchList != null) {
            if (isShow) {
                hideProgress();
            }
            if (isShow && mListLayout.getVisibility() != VISIBLE) {
                mListLayout.startAnimation(mScaleAnim);
                mMatchList.startAnimation(mAlphaAnim);
            }
            mListLayout.setVisibility(isShow ? VISIBLE : GONE);
            mMatchList.setVisibility(isShow ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Builds action 16 with a SPEAK_AGAIN flag; a failure is only logged.
     */
    protected void speakAgain() {
        Bundle data = new Bundle();
        data.putBoolean("SPEAK_AGAIN", true);
        if (!HTCSpeakerActionBuilder.createSpeakerAction(getContext(),
                16, null, null, null, null, data)) {
            Log.d(TAG, "createSpeakerAction failed");
        }
    }

    /**
     * Integer.parseInt allows a sign, so "-12" is numeric, while "12.5", "3000000000" (overflow)
     * and null all throw NumberFormatException and give false.
     */
    protected boolean isNumericFormat(String text) {
        boolean isNumericFormat = false;
        try {
            Integer.parseInt(text);
            isNumericFormat = true;
        } catch (NumberFormatException e) {
        }
        return isNumericFormat;
    }

    /**
     * Same parsing, with the default returned on failure: ("abc", 0) gives 0 and ("42", 0) gives
     * 42.
     */
    protected int getIntByString(String text, int defaultValue) {
        int value = defaultValue;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * Like the other speech senders it posts and returns at once; the handler reads tts_string,
     * scenario and time_out from the bundle later, on its own thread.
     */
    protected void ttsWitchScenario(final String strSpeech, int scenario, int time_out) {
        Log.d(TAG, "ttsWitchScenario:");
        Logger.d(TAG, "strSpeech = " + strSpeech);
        Bundle data = new Bundle();
        data.putString("tts_string", strSpeech);
        data.putInt("scenario", scenario);
        data.putInt("time_out", time_out);
        Message msg = _mService.getHandler().obtainMessage();
        msg.what = 204;
        msg.setData(data);
        _mService.getHandler().sendMessage(msg);
    }

    /**
     * Message.obtain sets the handler as target; it is still sent through that same handler with
     * what 201.
     */
    protected void playSpeech(final String strSpeech) {
        Log.d(TAG, "playSpeech:");
        Logger.d(TAG, "strSpeech = " + strSpeech);
        Bundle data = new Bundle();
        data.putString("tts_string", strSpeech);
        Message msg = Message.obtain(_mService.getHandler());
        msg.what = 201;

        msg.setData(data);
        _mService.getHandler().sendMessage(msg);

    }

    /**
     * The timeout travels as time_out next to the prompt and choices.
     */
    protected void pickFromList(final String strSpeech, String[] pickList, int timeout) {
        Log.d(TAG, "pickFromList:");
        Logger.d(TAG, "strSpeech = " + strSpeech);
        Bundle data = new Bundle();
        data.putString("tts_string", strSpeech);
        data.putStringArray("pick_list_ary", pickList);
        data.putInt("time_out", timeout);
        Message msg = Message.obtain(_mService.getHandler());
        msg.what = 203;
        msg.setData(data);
        _mService.getHandler().sendMessage(msg);
    }

    protected void setBodyText(String text) {
        Bundle data = new Bundle();
        data.putString("bodytext", text);
        Message msg = _mService.getHandler().obtainMessage();
        msg.what = 205;
        msg.setData(data);
        _mService.getHandler().sendMessage(msg);
    }

    protected void showProgress() {
        _mService.getHandler().sendEmptyMessage(154);
    }

    protected void hideProgress() {
        _mService.getHandler().sendEmptyMessage(155);
    }

    /**
     * The flag is set before posting, so repeated calls send message 159 only once until focus is
     * abandoned.
     */
    protected void requestAudioFocus() {
        if (!mAudioFocus) {
            mAudioFocus = true;
            _mService.getHandler().sendEmptyMessage(159);
        }
    }

    protected void abandonAudioFocus() {
        if (mAudioFocus) {
            mAudioFocus = false;
            _mService.getHandler().sendEmptyMessage(160);
        }
    }

    protected void exitApp() {
        _mService.getHandler().sendEmptyMessage(158);
    }

    protected void showAllUI() {
        Log.d(TAG, "showAllUI");
        _mService.getHandler().sendEmptyMessage(163);
    }

    /**
     * Calls the service directly instead of posting a message, so it runs on the caller's thread.
     */
    protected void hideWhenLocked() {
        Log.d(TAG, "hideWhenLocked");
        _mService.hideWhenLocked();
    }

    /**
     * Any hold is released before acquiring with a timeout, so repeated calls restart the timer
     * instead of stacking: acquire(5000) then acquire(10000) leaves one hold of 10 s from the
     * second call. Locking on the wake lock keeps that release-acquire pair together.
     */
    protected void acquireWakeLock(long time) {
        Log.d(TAG, "acquireWakeLock:" + time + ", LaunchFrom = " + _mService.getOriginalLaunchFrom());
        if (mWakeLock != null) {
            synchronized (mWakeLock) {
                releaseWakeLock();
                mWakeLock.acquire(time);
                Log.d(TAG, "acquireWakeLock: acquired");
            }
        }
    }

    /**
     * The isHeld check avoids the exception that WakeLock.release throws when a reference-counted
     * lock is not held.
     */
    protected void releaseWakeLock() {
        Log.d(TAG, "releaseWakeLock: LaunchFrom =" + _mService.getOriginalLaunchFrom());
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
                Log.d(TAG, "releaseWakeLock: released");
            } else {
                Log.d(TAG, "releaseWakeLock: not held");
            }
        }
    }

    /**
     * Plays only when the original launch source is 3.
     */
    protected void playNotificationSound() {
        if (_mService.getOriginalLaunchFrom() == 3) {
            _mService.playNotificationSound(true);
        }

    }

    /**
     * Returns the start of the next page, pulled back to the last full page if it runs past the
     * end. Size 10: select 6 gives 9, select 7 gives 10, which is clamped to 7. Size 2, select 0
     * gives max(-1, 0) = 0. An empty list returns -1 and asks the user to speak again.
     */
    protected int getSearchResultMorePosition(int selectIndex) {
        Log.d(TAG, "[getSearchResultMorePosition] selectIndex=" + selectIndex);
        int position = -1;
        int size = getDataList().size();

        if (size > 0) {
            position = selectIndex + BaseOverlayView.LIST_ITEMS_IN_A_PAGE;
            if (position > size - 1) {
                position = Math.max(size - BaseOverlayView.LIST_ITEMS_IN_A_PAGE, 0);
            }

            Log.d(TAG, "[getSearchResultMorePosition] position=" + position);
        } else {
            Log.d(TAG, "[getSearchResultMorePosition] dataList is empty");
            speakAgain();
        }

        return position;
    }

    /**
     * Both messages go to the same handler, the scroll first, so it is handled before the pick
     * prompt; count is sent as the pick timeout.
     */
    protected void scrollAndSpeech(int position, String strSpeech, String[] pickList, int count) {
        scrollToPositionEx(position);
        pickFromList(strSpeech, pickList, count);
    }

    protected void onListViewItemClick(int position) {
        Log.d(TAG, "[onListViewItemClick] position=" + position);
    }

    protected void onEngineIdle() {
        Log.d(TAG, "onEngineIdle");

    }

}
