/*
 * Takes speech-recognized names with their confidence scores, ranks and filters them against the
 * address book, and either forwards a single match straight to a call action or shows and speaks a
 * numbered list for the user to pick from by voice or touch. onCreate reads four parallel lists
 * (names, confidence, extra confidence, category) from the Bundle, folds extra confidence into
 * confidence and posts MSG_SEARCH_CONTACT. The handler runs mSearchContactRunnable on a new
 * thread; it boosts contact-group members, narrows and sorts the lists, builds mContactList and
 * posts MSG_SHOW_RESULT back through mHandler. Picks arrive through onPickList,
 * onListViewItemClick followed by onEngineIdle, or by name, and all end in showCallDetailActivity.
 * release sets mIsReleased, after which the handler and the worker drop their results.
 */
package com.htc.HTCSpeaker.overlayui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.HTCSpeaker.Action.ContactGroup;
import com.htc.HTCSpeaker.Action.ContactUtil;
import com.htc.HTCSpeaker.Action.HTCSpeakerActionBuilder;

import java.util.ArrayList;
import java.util.Map;

public class HtcSpeakerCall extends BaseOverlayView {

	public static final String TAG = "HtcSpeakerCall";

	// delay before the next message
	private static final int DELAY_NEXT_ITEM = 300;

	// limit max item to speech
	private static final int MAX_ITEM = 9;

	// display mode
	private static final int MODE_WORKING = 0;
	private static final int MODE_NO_MATCH = 1;
	private static final int MODE_MATCH = 2;

	// UI handler message
	private static final int MSG_SEARCH_CONTACT = 1;
	private static final int MSG_SHOW_RESULT = 2;
	private static final int MSG_TEXT_TO_SPEECH = 3;
	private static final int MSG_END_OF_LIST = 4;
	private static final int MSG_EMPTY_LIST = 5;
	private static final int MSG_SHOW_CALL_DETAIL = 6;
	private static final int MSG_SCROLL_LIST = 7;
	private static final int MSG_NO_MATCH = 8;

	/**
	 * Cast from the base service in the constructor, so a service of any other type throws
	 * ClassCastException.
	 */
	HtcSpeakerUiService mService;
	KeyguardManager mKeyguardManager;

	// contact entries built from the recognized name list
	protected ArrayList<VREntry> mContactList;
	/**
	 * Parallel to mConfidenceList, mExtraConfidenceList and mCategoryList: index i in each
	 * describes the same recognized name, so every filter, copy and swap must touch all four
	 * together.
	 */
	ArrayList<String> mNameList = null;
	ArrayList<Integer> mConfidenceList = null;
	ArrayList<Integer> mExtraConfidenceList = null;
	private ArrayList<Integer> mCategoryList = null;
	/**
	 * Position in the displayed list that was last scrolled to, or -1 before any; MSG_SCROLL_LIST
	 * scrolls back to it.
	 */
	protected int mSelectedIndex = -1;
	boolean mbEndOfList = false;
	/**
	 * When true, the next play-completed speech callback clears it and calls speakAgain, so the
	 * re-prompt fires once.
	 */
	boolean mbSayAgain = false;
	/**
	 * Set while a spoken result is held back behind a secure, locked keyguard; unlockScreen
	 * releases it.
	 */
	boolean mIsHoldingMOCall = false;
	/**
	 * A touched row is only recorded here; it is acted on in onEngineIdle after the engine has
	 * stopped.
	 */
	private boolean mbClickItem = false;
	private int mClickIndex = -1;
	/**
	 * Volatile because the search thread reads it through isFinishing while release writes it on
	 * another thread.
	 */
	private volatile boolean mIsReleased = false;
	/**
	 * True when the first recognized entry was the garbage marker; a single match then still gets
	 * a list and prompt instead of a direct call.
	 */
	boolean mIsFoundGarbage = false;

	private final int PICK_FROM_LIST_TIMEOUT = 10000;

	/**
	 * Set only by the search runnable from the filtered names; showCallDetailActivity does nothing
	 * until it exists. narrowCallList builds its own local group instead.
	 */
	ContactGroup mContactGroup;
	/**
	 * Copied once at construction; later calls to mService.setLaunchFrom do not change it, which
	 * is why some paths read mService.getLaunchFrom() instead.
	 */
	int mLaunchFrom;
	int mOriginalLaunchFrom;

    /**
     * Passes -1 to the base view, then load runs before onCreate; extras must be non-null because
     * onCreate reads the lists from it directly.
     */
    public HtcSpeakerCall(BaseOverlayService baseOverlayService, int launchType, Bundle extras) {
        super(baseOverlayService, -1);
        mService = (HtcSpeakerUiService) baseOverlayService;
        mLaunchFrom = mService.getLaunchFrom();
        mOriginalLaunchFrom = mService.getOriginalLaunchFrom();
        Log.d(TAG, "launchFrom = " + mLaunchFrom + ", " + mOriginalLaunchFrom);
        load();
        onCreate(extras);
    }

    @Override
    protected void release() {
        Log.d(TAG, "onDestroy");
        mIsReleased = true;
        mHandler.removeCallbacksAndMessages(null);
        mContactList.clear();
        releaseWakeLock();
    }

    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        acquireWakeLock(60000);

        mService.setByPassingGateConfidence(true);
        mKeyguardManager = (KeyguardManager) mService.getSystemService(Context.KEYGUARD_SERVICE);

        mContactList = new ArrayList<VREntry>();
        mNameList = savedInstanceState.getStringArrayList("SEARCH_DATA");
        mConfidenceList = savedInstanceState.getIntegerArrayList("CONFIDENCE");
        mExtraConfidenceList = savedInstanceState.getIntegerArrayList("EXTRACONFIDENCE");
        mCategoryList = savedInstanceState.getIntegerArrayList("CATEGORY");

        // Taken as 0 if either score list is null; otherwise the extra list must be at least as
        // long. Example: confidence 70 with extra 5 becomes 75, and later ranking uses that sum.
        int size = (null == mConfidenceList || null == mExtraConfidenceList) ? 0 : mConfidenceList.size();
        for (int i = 0; i < size; i++) {
            Log.d(TAG, "Confidence " + String.valueOf(mConfidenceList.get(i)) + ", ExtraConfidenc "
                    + String.valueOf(mExtraConfidenceList.get(i)));
            int extraConfidence = mExtraConfidenceList.get(i);
            int confidence = mConfidenceList.get(i);
            mConfidenceList.set(i, confidence + extraConfidence);
            Log.d(TAG, "Confidence " + String.valueOf(mConfidenceList.get(i)));
        }

        // Any missing or empty name, confidence or category list shows the no-match text and
        // speaks the empty-list prompt after 300 ms; the extra list only has to be non-null.
        if (null == mNameList || 0 == mNameList.size() || null == mConfidenceList || 0 == mConfidenceList.size()
                || null == mCategoryList || 0 == mCategoryList.size() || null == mExtraConfidenceList) {
            Log.w(TAG, "NameList is wrong");
            switchMode(MODE_NO_MATCH);
            mHandler.sendEmptyMessageDelayed(MSG_EMPTY_LIST, DELAY_NEXT_ITEM);
        } else {
            switchMode(MODE_WORKING);
            mHandler.sendEmptyMessage(MSG_SEARCH_CONTACT);
        }
    }

	// cocktail sort of all lists by descending confidence
	private void sortCallList() {
		// Forward pass sinks the lowest score to the end, n shrinks, backward pass lifts the
		// highest to the front, i grows; it stops after a round with no swap. Example: [50,80,60]
		// becomes [80,60,50]. Strict comparisons keep equal scores in their order.
		int n = mConfidenceList.size();
		boolean run = true;
		int i = 0;
		while (run == true) {
			run = false;
			for (int j = i; j < n - 1; j++) {
				if (mConfidenceList.get(j) < mConfidenceList.get(j + 1)) {

					String tempName = mNameList.get(j);
					mNameList.set(j, mNameList.get(j + 1));
					mNameList.set(j + 1, tempName);

					int tempConfidence = mConfidenceList.get(j);
					mConfidenceList.set(j, mConfidenceList.get(j + 1));
					mConfidenceList.set(j + 1, tempConfidence);

					int tempExtraConfidenceList = mExtraConfidenceList.get(j);
					mExtraConfidenceList.set(j, mExtraConfidenceList.get(j + 1));
					mExtraConfidenceList.set(j + 1, tempExtraConfidenceList);

					int tempCategoryList = mCategoryList.get(j);
					mCategoryList.set(j, mCategoryList.get(j + 1));
					mCategoryList.set(j + 1, tempCategoryList);

					run = true;
				}
			}
			n--;
			for (int j = n - 1; j > i; j--) {
				if (mConfidenceList.get(j) > mConfidenceList.get(j - 1)) {
					String tempName = mNameList.get(j);
					mNameList.set(j, mNameList.get(j - 1));
					mNameList.set(j - 1, tempName);

					int tempConfidence = mConfidenceList.get(j);
					mConfidenceList.set(j, mConfidenceList.get(j - 1));
					mConfidenceList.set(j - 1, tempConfidence);

					int tempExtraConfidenceList = mExtraConfidenceList.get(j);
					mExtraConfidenceList.set(j, mExtraConfidenceList.get(j - 1));
					mExtraConfidenceList.set(j - 1, tempExtraConfidenceList);

					int tempCategoryList = mCategoryList.get(j);
					mCategoryList.set(j, mCategoryList.get(j - 1));
					mCategoryList.set(j - 1, tempCategoryList);

					run = true;
				}
			}
			i++;
		}
	}

	final boolean narrowCallList() {
		// Local variable that shadows the field, so the field mContactGroup is not changed here.
		ContactGroup mContactGroup = null;
		int size = mNameList.size();
		boolean isFoundGarbage = false;

		ArrayList<String> mSearchData = new ArrayList<String>();
		ArrayList<Integer> conFidenceList = new ArrayList<Integer>();
		ArrayList<Integer> extraConFidence = new ArrayList<Integer>();
		ArrayList<Integer> categoryList = new ArrayList<Integer>();

		for (int i = 0; i < size; i++) {
			String name = mNameList.get(i);

			// keep non-numeric names and numbers of at least 3 characters
			if (name.length() >= 3 || (name.length() > 0 && !ContactUtil.isNumeric(name))) {
				mSearchData.add(mNameList.get(i));
				conFidenceList.add(mConfidenceList.get(i));
				extraConFidence.add(mExtraConfidenceList.get(i));
				categoryList.add(mCategoryList.get(i));
			}
			// Only the first entry, before sorting, is checked; the marker itself is still kept in
			// the list because it is longer than 3 characters.
			if (0 == i && name.equals(":GARBAGE:")) {
				Log.d(TAG, "Find garbage data");
				isFoundGarbage = true;
			}
		}
		// The filtered copies replace the fields before sorting, so the four lists stay aligned
		// and shrink together.
		mNameList = new ArrayList<String>(mSearchData);
		mConfidenceList = new ArrayList<Integer>(conFidenceList);
		mExtraConfidenceList = new ArrayList<Integer>(extraConFidence);
		mCategoryList = new ArrayList<Integer>(categoryList);
		sortCallList();

		// keep only the names of the first MAX_ITEM groups
		mContactGroup = new ContactGroup(mNameList);
		ArrayList<String> groupList = mContactGroup.getGroupList();
		Log.d(TAG, "narrow Call List: count of group = " + groupList.size());
		if (groupList.size() > MAX_ITEM) {
			mSearchData.clear();
			conFidenceList.clear();
			extraConFidence.clear();
			categoryList.clear();

			// For each kept group, members are appended in current ranked order, so a name listed
			// in more than one kept group is appended once per group; the result is sorted again.
			int count = groupList.size();
			for (int i = 0; i < count; i++) {
				if (i >= MAX_ITEM) {
					break;
				}
				String groupName = groupList.get(i);
				ArrayList<String> groupDetailNameList = mContactGroup.getGroupDetail(groupName);
				if (groupDetailNameList != null) {
					int listSize = mNameList.size();
					for (int j = 0; j < listSize; j++) {
						if (groupDetailNameList.contains(mNameList.get(j))) {
							mSearchData.add(mNameList.get(j));
							conFidenceList.add(mConfidenceList.get(j));
							extraConFidence.add(mExtraConfidenceList.get(j));
							categoryList.add(mCategoryList.get(j));
						}
					}
				}
			}
			mNameList = new ArrayList<String>(mSearchData);
			mConfidenceList = new ArrayList<Integer>(conFidenceList);
			mExtraConfidenceList = new ArrayList<Integer>(extraConFidence);
			mCategoryList = new ArrayList<Integer>(categoryList);
			sortCallList();
		}
		Log.d(TAG, "isFoundGarbage = " + isFoundGarbage);
		// Only reports the garbage marker; the narrowed and sorted lists are left in the fields.
		return isFoundGarbage;
	}

	final void switchMode(int mode) {
		switch (mode) {
		case MODE_NO_MATCH:
			setBodyText(getResources().getString(R.string.no_matches_found));
			break;

		case MODE_MATCH:
			setBodyText(getMatchDescription());
			break;

		default:
			break;
		}
	}

	private String getMatchDescription() {
		// Chooses the plural or single-match prompt from the current data list size, so it must be
		// called after the list is filled to match what is shown.
		return (getDataList().size() > 1) ? getResources().getString(R.string.tts_make_call_say_full_name) : getResources()
				.getString(R.string.tts_make_call_say_full_name_onematch);

	}

	@Override
	protected boolean onSearchStateCallback(int stateCode) {
		Log.d(TAG, "onSearchStateCallback: action = " + stateCode);

		// Codes 4 and 5 post MSG_NO_MATCH, code 6 asks again unless originally launched with type
		// 3 (then exits), code 7 exits, code 0 re-prompts; the method always reports the state as
		// handled.
		switch (stateCode) {
		case 0:
		    handleResultNoData();
			break;

		case 4:
			mHandler.sendEmptyMessage(MSG_NO_MATCH);
			break;

		case 5:
			mHandler.sendEmptyMessage(MSG_NO_MATCH);
			break;

		case 6:
			if (mOriginalLaunchFrom != 3) {
				speakAgain();
			} else {
			    exitApp();
			}
			break;

		case 7:
		    exitApp();
			break;
		default:
			Log.d(TAG, "No handle this action");
			break;
		}
		return true;
	}

	private void handleResultNoData() {
	    // Re-prompts with the no-match text followed by the speak-again text and the current entry
	    // names, always using PICK_FROM_LIST_TIMEOUT; the wake lock is taken only for original
	    // launch types 3 and 1.
	    if(mOriginalLaunchFrom == 3 || mOriginalLaunchFrom == 1) {
            acquireWakeLock(60000);
        }
        int count = mContactList.size();
        String[] contactNameList = new String[count];
        for (int i = 0; i < count; i++) {
            VREntry vrEntry = mContactList.get(i);
            contactNameList[i] = vrEntry.mName;
        }

        setBodyText(getResources().getString(R.string.no_matches_found));
        String tts = getResources().getString(R.string.no_matches_found) + " " + getResources().getString(R.string.tts_speak_again);
        pickFromList(tts, contactNameList, PICK_FROM_LIST_TIMEOUT);
        Log.d(TAG, "TTS: " + tts);
    }

	Runnable mSearchContactRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "call " + "SearchContactRunnable");
			ContactUtil contactUtil = new ContactUtil(mService);
			Map<String, Integer> contactGroupMap = null;
			if (mService != null) {
				contactGroupMap = mService.getContactGroupMap();
			}

			if (contactGroupMap != null) {
				int groupSize = mConfidenceList.size();
				int groupConfidence = 0;

				for (int i = 0; i < groupSize; i++) {
					groupConfidence += mConfidenceList.get(i);
				}

				if (mConfidenceList.size() > 0) {
					// The boost is a tenth of the average score. Example: scores 70, 80, 90 sum to
					// 240, divided by 30 gives 8. The size check avoids dividing by zero.
					groupConfidence = groupConfidence / (mConfidenceList.size() * 10);
				}

				// A tenth-average below 1 rounds down to 0; example: scores 5 and 4 give 9/20 = 0,
				// so the boost becomes 5.
				if (groupConfidence == 0) {
					groupConfidence = 5;
				}
				Log.d(TAG, "groupExtraConfidence = " + groupConfidence);

				// update confidence , for group the user add extra confidence
				int size = mNameList.size();
				for (int i = 0; i < size; i++) {
					String name = mNameList.get(i);
					// Numeric and empty names are never boosted; the boost is applied before
					// narrowing so it changes the sort order.
					if (name != null && !name.isEmpty() && !ContactUtil.isNumeric(name)) {
						if (contactGroupMap.containsKey(name)) {
							Logger.d(TAG, "In Group " + name);
							int confidence = mConfidenceList.get(i) + groupConfidence;
							mConfidenceList.set(i, confidence);
						} else {
							Logger.d(TAG, "Not in Group " + name);
						}
					}
				}

			} else {
				Log.d(TAG, "contactGroupMap is null");
			}

			// narrow contacts name list
			Logger.d(TAG, "ori mNameList.toString = " + mNameList.toString());
			mIsFoundGarbage = narrowCallList();
			Logger.d(TAG, "new mNameList.toString = " + mNameList.toString());

			// make sure VR input name in address book only
			ArrayList<String> newNameListInAB = contactUtil.getNameWithPhoneNumber(mNameList);
			ArrayList<String> filterNameList = new ArrayList<String>();
			int len = mNameList.size();
			for (int i = 0; i < len; i++) {
				String name = mNameList.get(i);
				if (newNameListInAB.contains(name)) {
					filterNameList.add(name);
				} else if (ContactUtil.isNumeric(name)) {
					filterNameList.add(name);
				}
			}

			Logger.d(TAG, "new newNameList.toString = " + filterNameList.toString());
			if (filterNameList.size() > 0) {
			    // One VREntry per group, named after the group, carrying the scores of its first
			    // member in mNameList; because the list is sorted, that is its highest-scored
			    // member.
			    mContactGroup = new ContactGroup(filterNameList);
				ArrayList<String> groupList = mContactGroup.getGroupList();
				Log.d(TAG, "SearchContactRunnable: count of group = " + groupList.size());

				int groupCount = groupList.size();
				for (int i = 0; i < groupCount; i++) {
					String groupName = groupList.get(i);
					ArrayList<String> groupDetailNameList = mContactGroup.getGroupDetail(groupName);
					if (groupDetailNameList != null) {
						int listSize = mNameList.size();
						for (int j = 0; j < listSize; j++) {
							if (groupDetailNameList.contains(mNameList.get(j))) {
								VREntry vrEntry = new VREntry(groupName, mConfidenceList.get(j), mExtraConfidenceList.get(j));
								addVREntry(vrEntry);
								break;
							}
						}
					}
				}
			} else {
				Log.w(TAG, "SearchContactRunnable: new name list is empty");
			}
			if (!isFinishing()) {
				// The Boolean true in obj tells MSG_SHOW_RESULT to speak the result, not just
				// display it.
				Message msg = Message.obtain(mHandler, MSG_SHOW_RESULT, 0, 0, true);
				mHandler.sendMessage(msg);
			} else {
				Log.d(TAG, "SearchContactRunnable: activity is finishing");
			}
		}
	};

	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// After release every message is dropped, including ones queued before release ran.
			if (isFinishing()) {
				return;
			}

			switch (msg.what) {
			case MSG_SEARCH_CONTACT: {
				Log.d(TAG, "Handler: MSG_SEARCH_CONTACT");

				// reset data
				mSelectedIndex = -1;
				// Resets selection and entries before a new search so stale rows cannot be picked
				// while the worker runs.
				mContactList.clear();
				mbEndOfList = false;
				clearListView();

				// start thread to searching contact
				Thread thread = new Thread(mSearchContactRunnable);
				thread.start();
				break;
			}

			case MSG_SHOW_RESULT: {
				Log.d(TAG, "Handler: MSG_SHOW_RESULT");

				int size = mContactList.size();
				Log.d(TAG, "    count of group: " + size);

				if (size > 0) {
					// A lone match without the garbage marker skips the list and goes straight to
					// the call action.
					if (size == 1 && !mIsFoundGarbage) {
						showCallDetailActivity(0);
					} else {

						// get data list
						ArrayList<HTCSpeakerBaseEntry> dataList = getDataList();
						clearListView();

						if (dataList != null) {

							// add data into list
							int count = mContactList.size();
							for (int i = 0; i < count; i++) {
								VREntry vrEntry = mContactList.get(i);
								// Example: the first entry named Anna is shown as "1. Anna"; the
								// row's index i links it back to mContactList for scrollAndSpeech.
								String text = String.format("%d. %s", i + 1, vrEntry.mName);
								HTCSpeakerBaseEntry data = new HTCSpeakerBaseEntry(i, text, "");
								dataList.add(data);
							}

							setDataList(dataList);
							switchMode(MODE_MATCH);
                            switchDataList();
							hideProgress();
							boolean isSpeech = (Boolean) msg.obj;

							// remove previous messages
							removeMessages(MSG_TEXT_TO_SPEECH);

							if (isSpeech) {
								mIsHoldingMOCall = false;
								if (mLaunchFrom == 3) {
									mService.setIsGotResult(true);
									boolean isKeyguardSecure = mKeyguardManager.isKeyguardSecure();
									boolean isByPassingSecurity = SettingUtils.isEnabledBypassSecurity(mService);
									boolean isKeyguardLocked = mKeyguardManager.isKeyguardLocked();

									// The spoken list is held when the keyguard is locked and
									// secure, bypass is off and the service has received a pause;
									// unlockScreen later sends the speech message.
									if (true == isKeyguardLocked && true == isKeyguardSecure && !isByPassingSecurity
											&& mService.getIsReceivedPause()) {
										mIsHoldingMOCall = true;
									}

									Log.d(TAG, "isHoldingMOCall = " + mIsHoldingMOCall + ", isKeyguardSecure = "
											+ isKeyguardSecure + ", isByPassingSecurity = " + isByPassingSecurity + " ,isKeyguardLocked: "
											+ isKeyguardLocked);
								}

								if (mIsHoldingMOCall) {
									hideWhenLocked();
									playNotificationSound();
									unlockDotMatrix();
									mService.waitingForShowing();
								} else {
									// Launch type 3 that is not held shows the full UI, switches
									// the service to launch type 1 and unmutes speech before
									// speaking entry 0.
									if (mLaunchFrom == 3) {
										showAllUI();
										mService.setLaunchFrom(1);
										mService.muteTTS(false);
									}

									// TTS
									Message text = Message.obtain(mHandler, MSG_TEXT_TO_SPEECH, 0, 0);
									sendMessage(text);
								}
							} else {
								Log.d(TAG, "no speech");
							}
						} else {
							Log.w(TAG, "Cannot get DataList");
						}
					}
				} else {
					// No entries: for original launch type 3 the service handles it and the view
					// is destroyed; otherwise the no-match text is shown and the empty-list prompt
					// follows after 300 ms.
					if (mService.getOriginalLaunchFrom() == 3) {
						mService.handleResultNoData();
						mService.destroyOverlayView();
					} else {
						// show mUI or speech 'no data'
						switchMode(MODE_NO_MATCH);

						// speech 'no data'
						mHandler.sendEmptyMessageDelayed(MSG_EMPTY_LIST, DELAY_NEXT_ITEM);
					}
				}
				break;
			}

			case MSG_END_OF_LIST: {
				Log.d(TAG, "Handler: MSG_END_OF_LIST");
				removeMessages(MSG_END_OF_LIST);

				// hide progress
				hideProgress();

				// speech 'say again'
				mbSayAgain = true;
				mbEndOfList = true;

				String text = getResources().getString(R.string.tts_end_of_list) + getResources().getString(R.string.tts_speak_again);
				playSpeech(text);
				break;
			}

			case MSG_EMPTY_LIST: {
				Log.d(TAG, "Handler: MSG_EMPTY_LIST");
				removeMessages(MSG_EMPTY_LIST);

				// Outside original launch type 3 the wrong-number prompt is spoken and followed by
				// speakAgain when playback completes.
				if (mOriginalLaunchFrom != 3) {
					// speech 'say again'
					mbSayAgain = true;
					String text = getResources().getString(R.string.tts_wrong_number);
					playSpeech(text);
				} else {
					mService.handleResultNoData();
				}

				break;
			}

			case MSG_TEXT_TO_SPEECH: {
				Log.d(TAG, "Handler: MSG_TEXT_TO_SPEECH, index " + msg.arg1);

				// remove previous messages
				removeMessages(MSG_TEXT_TO_SPEECH);

				// arg1 is the row to scroll to; speaking the header triggers the match prompt or
				// the direct-call line.
				scrollAndSpeech(msg.arg1, true, true);
				break;
			}

			case MSG_SHOW_CALL_DETAIL: {
				showCallDetailActivity(msg.arg1);
				break;
			}

			case MSG_SCROLL_LIST: {
				scrollAndSpeech(mSelectedIndex, false, true);
				break;
			}

			case MSG_NO_MATCH: {
				// Passing false for the last argument swaps the match prompt for the
				// no-match-result text, at row 0.
				scrollAndSpeech(0, true, false);
				break;
			}

			default:
				break;
			}
		};
	};

	/**
	 * Validates the row against the data list, maps it through mIndex to mContactList, scrolls,
	 * and speaks only when isHeaderSelected is true. With several entries or the garbage flag it
	 * opens a pick prompt listing every name; otherwise it speaks the direct-call line with the
	 * name.
	 */
	protected void scrollAndSpeech(int selectedIndex, boolean isHeaderSelected, boolean isNoNobodyCategory) {
		// get data list
		ArrayList<HTCSpeakerBaseEntry> dataList = getDataList();
		if (mContactList != null && dataList != null && selectedIndex >= 0 && selectedIndex < dataList.size()) {
			int dataID = dataList.get(selectedIndex).mIndex;
			if (dataID >= 0 && dataID < mContactList.size()) {
				hideProgress();

				// scroll
				mSelectedIndex = selectedIndex;
				scrollToPositionEx(mSelectedIndex);

				if (isHeaderSelected) {

					// get contact information
					int size = mContactList.size();
					VREntry vrEntryItem = mContactList.get(dataID);
					Log.d(TAG, "scrollAndSpeech, contact size = " + size);
					String selectedName = vrEntryItem.mName;
					if (ContactUtil.isNumeric(selectedName)) {
						// Numeric names are spelled out for speech only; the spoken form is used
						// only in the direct-call line.
						selectedName = HtcSpeakerUiService.convertToSpellString(mService, selectedName);
						Logger.d(TAG, "It is PhoneNumber type: " + selectedName);
					}
					// speech
					if (size > 1 || mIsFoundGarbage) {
						String text;
						if (isNoNobodyCategory) {
							// speech the match description
							text = getMatchDescription();
							// Appends the say-number hint while the service reports its
							// first-launch condition for number prompts.
							if (mService.isFirstXXTimeLaunchForTTSNum()) {
								text = text + getResources().getString(R.string.tts_say_number);
							}
						} else {
							// speech 'no match result'
							text = getResources().getString(R.string.no_match_result);
						}

						// speak all contact
						String[] contactNameList = new String[size];
						for (int i = 0; i < size; i++) {
							VREntry vrEntry = mContactList.get(i);
							contactNameList[i] = vrEntry.mName;
						}

						// The pick prompt gets a timeout only while the service's current launch
						// type is 3; otherwise 0 is passed.
						if (mService.getLaunchFrom() == 3) {
							pickFromList(text, contactNameList, PICK_FROM_LIST_TIMEOUT);
						} else {
							pickFromList(text, contactNameList, 0);
						}
						acquireWakeLock(60000);
					} else {
						String text = getResources().getString(R.string.tts_direct_call) + " " + selectedName;
						playSpeech(text);
					}
				}
			} else {
				Log.w(TAG, "scroll And Speech fail, Contact ID = " + dataID);
			}
		} else {
			Log.w(TAG, "scroll And Speech fail, Selected Index = " + selectedIndex);
		}
	}

	protected void addVREntry(VREntry vrEntry) {
		if (null == vrEntry) {
			return;
		}
		mContactList.add(vrEntry);
	}

	@Override
	protected void onPickList(int action, int pos, String inputContent, int stateCode) {
		Log.d(TAG, "onPickList: Action " + action);

		// get index by content
		if (isNumericFormat(inputContent)) {
			int index = getIntByString(inputContent, Integer.MIN_VALUE);
			if (index == Integer.MIN_VALUE) {
				Log.w(TAG, "onPickList: get invalid index");
				speakAgain();
			} else {
				index--;
				if (index >= 0 && index < mContactList.size()) {
					Log.d(TAG, "onPickList: index " + index);
					showCallDetailActivity(index);
				} else {
					Log.w(TAG, "onPickList: index out of range");
					if (!showCallDetailActivityByName(inputContent)) {
						Log.w(TAG, "onPickList: get invalid name");
						speakAgain();
					}
				}

				// Runs for every parsed number, even one that matched nothing, but not under
				// launch type 3.
				if (mLaunchFrom != 3) {
					mService.setIsFirstXXTimeLaunchForTTS(false);
				}
			}
		} else if (!showCallDetailActivityByName(inputContent)) {
			Log.w(TAG, "onPickList: get invalid name");
			speakAgain();
		}
	}

	@Override
	protected void onSearchResultTimeout(int stateCode) {
		Log.d(TAG, "onSearchResultTimeout: " + stateCode);
		// Only state 1 re-prompts; other timeouts are only logged.
		if (stateCode == 1) {
			handleResultNoData();
		}
	}

	@Override
	protected boolean onSpeechCallback(int resID) {
		Log.d(TAG, "onSpeechCallback: onStateResp " + resID);

		// check protect
		if (isFinishing()) {
			Log.d(TAG, "onSpeechCallback: isFinishing, return");
			return true;
		}

		switch (resID) {
		// 0 is play completed; mbSayAgain is cleared before speakAgain so one finished utterance
		// triggers one re-prompt.
		case 0: {
			Log.d(TAG, "onSpeechCallback: RESP_ACTION_PLAY_COMPLETED");

			// speak again
			if (mbSayAgain) {
				mbSayAgain = false;
				speakAgain();
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	protected void showCallDetailActivity(int contactIndex) {
		// Requires mContactGroup from the search runnable, so calls before the search finishes
		// only log. The Bundle uses the same four keys onCreate reads, holding only the chosen
		// group's members in ranked order, and is passed to action 13.
		if (mContactList != null && mContactGroup != null && contactIndex >= 0 && contactIndex < mContactList.size()) {

			// get name
			VREntry vrItem = mContactList.get(contactIndex);
			ArrayList<String> searchData = new ArrayList<String>();
			ArrayList<Integer> confidance = new ArrayList<Integer>();
			ArrayList<Integer> extraconfidence = new ArrayList<Integer>();
			ArrayList<Integer> category = new ArrayList<Integer>();

			// A group with no detail list sends four empty lists.
			ArrayList<String> groupDetailNameList = mContactGroup.getGroupDetail(vrItem.mName);
			if (null != groupDetailNameList) {
				int listSize = mNameList.size();
				for (int j = 0; j < listSize; j++) {
					String name = mNameList.get(j);
					if (groupDetailNameList.contains(name)) {
						searchData.add(name);
						confidance.add(mConfidenceList.get(j));
						extraconfidence.add(mExtraConfidenceList.get(j));
						category.add(mCategoryList.get(j));
					}
				}
			}

			// keep current search data
			Bundle data = new Bundle();
			data.putStringArrayList("SEARCH_DATA", searchData);
			data.putIntegerArrayList("CONFIDENCE", confidance);
			data.putIntegerArrayList("EXTRACONFIDENCE", extraconfidence);
			data.putIntegerArrayList("CATEGORY", category);

			// launch activity
			ArrayList<String> message = null;
			int actionID = 13;
			if (!HTCSpeakerActionBuilder.createSpeakerAction(mService, actionID, message, null, null, null, data)) {
				Log.d(TAG, "createSpeakerAction failed");
			}

		} else if (mContactList == null) {
			Log.w(TAG, "showCallDetailActivity: " + "input invalid, ContactList is null");
		} else if (mContactGroup == null) {
			Log.w(TAG, "showCallDetailActivity: " + "input invalid, ContactGroup is null");
		} else {
			Log.w(TAG, "showCallDetailActivity: " + "input invaild, Index = " + contactIndex);
		}
	}

	/**
	 * Uses String.equals, so the first entry whose group name matches exactly, including case,
	 * wins.
	 */
	protected boolean showCallDetailActivityByName(String inputContent) {
		boolean isFoundMapping = false;
		Logger.d(TAG, "showCallDetailActivityByName:" + inputContent);
		int size = mContactList.size();
		for (int i = 0; i < size; i++) {
			VREntry vrEntry = mContactList.get(i);
			if (inputContent.equals(vrEntry.mName)) {
				Log.d(TAG, "showCallDetailActivityByName: data mapping index " + i);
				showCallDetailActivity(i);
				isFoundMapping = true;
				break;
			}
		}
		return isFoundMapping;
	}

	/**
	 * Holds a group name from ContactGroup, not necessarily a raw recognized name, with the scores
	 * of that group's top member.
	 */
	class VREntry {
		public String mName = "";
		public int mConfidence;
		public int mExtraConfidence;

		public VREntry(String name, int confidence, int extraconfidence) {
			mName = name;
			mConfidence = confidence;
			mExtraConfidence = extraconfidence;
		}
	}

	final boolean isFinishing() {
		// True once release has run, so a search that ends later shows and speaks nothing.
		return mIsReleased;
	}

	protected void unlockScreen() {
		Log.d(TAG, "unlockScreen: " + mIsHoldingMOCall);
		// Clearing the flag first makes repeated unlock calls speak the list only once; speech
		// resumes at row 0 under launch type 1.
		if (mIsHoldingMOCall) {
			mIsHoldingMOCall = false;
			mService.setLaunchFrom(1);
			Message message = Message.obtain(mHandler, MSG_TEXT_TO_SPEECH, 0, 0);
			mHandler.sendMessage(message);
		}
	}

	protected void unlockDotMatrix() {
		Log.d(TAG, "unlockDotMatrix:");
		Intent intent = new Intent("com.htc.cover.hide");
		intent.putExtra("app_name", "HtcSpeak");
		// Only receivers holding the named permission get this broadcast.
		mService.sendBroadcast(intent, "com.htc.permission.APP_DEFAULT");
	}

	@Override
	protected void onListViewItemClick(int selectIndex) {
		Log.d(TAG, "onListViewItemClick: " + selectIndex);
		// The click index is used as an mContactList index when onEngineIdle fires after the
		// abort.
		mbClickItem = true;
		mClickIndex = selectIndex;
		mService.abort();
		mService.cancelProgress();
	}

	@Override
	protected void onEngineIdle() {
		Log.d(TAG, "onEngineIdle: " + mbClickItem + ", " + mClickIndex);
		// Consumes the recorded click once and switches the service to launch type 1 before
		// opening the call action.
		if (mbClickItem) {
			mbClickItem = false;
			mService.setLaunchFrom(1);
			showCallDetailActivity(mClickIndex);
		}
	}

	@Override
	protected void onSearchResultMore() {
		Log.d(TAG, "onSearchResultMore:");
		// After paging, a single entry without the garbage flag gets no new prompt; otherwise the
		// pick prompt reopens with a single-space text and the same timeout rule as
		// scrollAndSpeech.
		mService.scrollPage();
		hideProgress();

		int size = mContactList.size();
		if (size > 1 || mIsFoundGarbage) {
			String[] contactNameList = new String[size];
			for (int i = 0; i < size; i++) {
				VREntry vrEntry = mContactList.get(i);
				contactNameList[i] = vrEntry.mName;
			}
			if (mService.getLaunchFrom() == 3) {
				pickFromList(" ", contactNameList, PICK_FROM_LIST_TIMEOUT);
			} else {
				pickFromList(" ", contactNameList, 0);
			}
			acquireWakeLock(60000);
		}
	}
}
