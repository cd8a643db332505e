/*
 * Turns a list of speech-recognized contact names into dialable phone numbers, then either dials
 * straight away or reads the candidates aloud so the user can pick one. The constructor runs
 * onCreate, which checks the parallel name, confidence and category extras and posts
 * MSG_SEARCH_CONTACT. That message starts mSearchContactRunnable on a worker thread. The runnable
 * looks up each name, posts every number back as MSG_ADD_VR_ENTRY, and finishes with
 * MSG_SHOW_RESULT. The overlay callbacks (onSearchStateCallback, onPickList, list clicks,
 * onSearchResultMore) then move mSelectedIndex through mContactList or dial an entry. mIsReleased
 * stops both threads' work once release has run.
 */
package com.htc.HTCSpeaker.overlayui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.HTCSpeaker.Action.ContactUtil;
import com.htc.HTCSpeaker.Action.HTCSpeakerActionBuilder;

import java.util.ArrayList;

public class HtcSpeakerCallDetail extends BaseOverlayView {

    public final static String TAG = "HtcSpeakerCallDetail";

    /**
     * switchMode has cases for MODE_NO_MATCH and MODE_MATCH only, so MODE_WORKING leaves the body
     * text as it was.
     */
    private final static int MODE_WORKING = 0;
    private final static int MODE_NO_MATCH = 1;
    private final static int MODE_MATCH = 2;

    /**
     * Every message code below is handled by mHandler, so its work runs on the thread that built
     * this view.
     */
    private static final int MSG_SEARCH_CONTACT = 1;
    private static final int MSG_SHOW_RESULT = 2;
    private static final int MSG_TEXT_TO_SPEECH = 3;
    private static final int MSG_DIAL = 4;
    private static final int MSG_END_OF_LIST = 5;
    private static final int MSG_EMPTY_LIST = 6;
    private static final int MSG_ADD_VR_ENTRY = 7;

    /**
     * Delay in milliseconds used before posting the empty-list, next-item and end-of-list
     * messages.
     */
    private static final int DELAY_NEXT_ITEM = 300;

    /**
     * Parallel lists from the launching extras: the search runnable reads element i of each
     * together as one recognized candidate.
     */
    ArrayList<String> mNameList = null;
    ArrayList<Integer> mConfidenceList = null;
    ArrayList<Integer> mExtraConfidenceList = null;
    ArrayList<Integer> mCategoryList = null;

    /**
     * Index into mContactList of the item last spoken; it stays -1 until the first item is read.
     * State 5 advances from it and state 4 dials it.
     */
    protected int mSelectedIndex = -1;

    /**
     * Set when MSG_END_OF_LIST is handled; the next state 5 restarts the reading at item 0, and
     * the next state 4 clears it and asks again.
     */
    boolean mbEndOfList = false;
    /**
     * When true, the next play-completed speech callback calls speakAgain once and clears the
     * flag.
     */
    boolean mbSayAgain = false;
    boolean mbUsePrimaryNumber = false;
    /**
     * True while a found result is held back behind a secure lock screen; unlockScreen releases it
     * by speaking item 0.
     */
    boolean mIsHoldingMOCall = false;

    /**
     * A list click is only recorded here; the dial waits for onEngineIdle, after the engine has
     * been aborted.
     */
    private boolean mbClickItem = false;
    private int mClickIndex = -1;
    /**
     * Volatile because the search thread polls it through isFinishing while release sets it on
     * another thread.
     */
    private volatile boolean mIsReleased = false;
    /**
     * Passed to the base scrollAndSpeech only when the service's launch-from value is 3; otherwise
     * 0 is passed.
     */
    private final int PICK_FROM_LIST_TIMEOUT = 10000;

    /**
     * Holds one "filter_<name>_<number>" key per entry in mContactList, so addVREntry can reject
     * repeats.
     */
    ArrayList<String>        mContactFilter;
    protected ArrayList<VREntry> mContactList;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this view. Entries
     * are therefore added to mContactList only on that thread, never on the search thread.
     */
    Handler                  mHandler = new Handler(){
            public void handleMessage(Message msg) {
                int selectedIndex;
                boolean bMatchData;
                String strSpeech;
                // Once release has run, any message already being delivered is dropped as well.
                if (isFinishing()) {
                    return;
                }
                switch (msg.what) {
                case MSG_SEARCH_CONTACT:
                    Log.d (TAG, "Handler: MSG_SEARCH_CONTACT");
                    // Clears the previous results and selection so that a new search never mixes
                    // with stale entries.
                    mSelectedIndex = -1;
                    mContactList.clear();
                    mContactFilter.clear();
                    mbEndOfList = false;
                    // The lookup runs off the handler thread. Its MSG_ADD_VR_ENTRY posts and the
                    // final MSG_SHOW_RESULT come from the same thread without delay, so every add
                    // is handled before the result is shown.
                    new Thread(mSearchContactRunnable).start();
                    break;
                case MSG_SHOW_RESULT:
                    Log.d (TAG, "Handler: MSG_SHOW_RESULT");
                    int count = mContactList.size();
                    Log.d(TAG, " ContactList count = " + count);
                    // Three outcomes: no entries means the no-match text and speech; one entry
                    // with a number is dialed at once without a list; several entries build a
                    // numbered list.
                    if (count > 0) {
                        if (count == 1) {
                            VREntry entry = mContactList.get(0);
                            String strNumber = entry.mNumber;
                            if (strNumber != null && strNumber.length() > 0) {
                                dialBySelectedIndex(0);
                            } else {
                                switchMode(MODE_NO_MATCH);
                                mHandler.sendEmptyMessageDelayed(MSG_EMPTY_LIST, DELAY_NEXT_ITEM);
                            }
                        } else {
                            // update data
                            ArrayList<HTCSpeakerBaseEntry> dataList = getDataList();
                            // Rows are numbered from 1, for example "2. Ann Mobile" with the
                            // number below it, which is what onPickList's index-- expects when a
                            // number is spoken.
                            if (dataList != null) {
                                for (int i=0, len=mContactList.size(); i<len; i++) {
                                    VREntry entry = mContactList.get(i);
                                    String mainData = null;
                                    String subData = null;
                                    // Primary-number entries carry category 0, which has no type
                                    // label, so the label is left out of the row.
                                    if (mbUsePrimaryNumber && entry.mCategory == 0) {
                                        mainData = String.format("%d. %s", i+1, entry.mName);
                                        subData = String.format("%s", entry.mNumber);
                                    } else {
                                        mainData = String.format("%d. %s %s", i+1, entry.mName, getPhoneTypeName (entry.mCategory));
                                        subData = String.format("%s", entry.mNumber);
                                    }                                
                                    dataList.add(new HTCSpeakerBaseEntry(i, mainData, subData));
                                }
                                switchMode(MODE_MATCH);
                                setDataList (dataList);
                                switchDataList();
                                hideProgress();
                                // Drops any queued speech so that reading starts fresh from item
                                // 0.
                                removeMessages(MSG_TEXT_TO_SPEECH);
                                // Carries the runnable's markNum flag; when it is false the list
                                // is shown but nothing is spoken.
                                bMatchData = (Boolean)msg.obj;
                                if (bMatchData) {
                                    mIsHoldingMOCall = false;
                                    // For launch-from 3, the result is held only when the keyguard
                                    // is locked and secure, the security bypass setting is off,
                                    // and the service has received a pause.
                                    if (mLaunchFrom == 3) {
                                        mService.setIsGotResult(true);
                                        boolean isKeyguardSecure = mKeyguardManager.isKeyguardSecure();
                                        boolean isByPassingSecurity = SettingUtils.isEnabledBypassSecurity(mService);
                                        boolean isKeyguardLocked = mKeyguardManager.isKeyguardLocked();
                                        if (isKeyguardLocked && isKeyguardSecure && !isByPassingSecurity && mService.getIsReceivedPause()) {
                                            mIsHoldingMOCall = true;
                                        }
                                        Log.d(TAG, "isHoldingMOCall = " + mIsHoldingMOCall + ", isKeyguardSecure = " + isKeyguardSecure + ", isByPassingSecurity = " + isByPassingSecurity + " ,isKeyguardLocked: " + isKeyguardLocked);
                                    }
                                    // A held result hides the overlay, plays a notification and
                                    // broadcasts the cover-hide intent, then waits; unlockScreen
                                    // later speaks item 0.
                                    if (mIsHoldingMOCall) {
                                        hideWhenLocked();
                                        playNotificationSound();
                                        unlockDotMatrix();
                                        mService.waitingForShowing();
                                    } else {
                                        // Otherwise the UI is shown and the service's launch-from
                                        // value is switched to 1 before item 0 is spoken. This
                                        // makes later scrollAndSpeech calls use no pick timeout.
                                        if (mLaunchFrom == 3) {
                                            showAllUI();
                                            mService.setLaunchFrom(1);
                                            mService.muteTTS(false);
                                        }
                                        // arg1 0 selects the first item; arg2 0 makes markNum
                                        // true, which selects the matched phrasing.
                                        Message msgTTS = Message.obtain(mHandler, MSG_TEXT_TO_SPEECH, 0, 0);
                                        sendMessage(msgTTS);
                                    }
                                } else {
                                    Log.d (TAG, "no speech");
                                }
                            } else {
                                Log.w (TAG, "Cannot get DataList");
                            }
                        }
                    } else {
                        switchMode(MODE_NO_MATCH);
                        mHandler.sendEmptyMessageDelayed(MSG_EMPTY_LIST, DELAY_NEXT_ITEM);
                    }
                    break;
                case MSG_TEXT_TO_SPEECH:
                    Log.d (TAG, "Handler: MSG_TEXT_TO_SPEECH");
                    // Removes queued duplicates so that only this request speaks.
                    this.removeMessages(MSG_TEXT_TO_SPEECH);
                    selectedIndex = msg.arg1;
                    boolean markNum = (msg.arg2 == 0);
                    Log.d (TAG, "selectedIndex " + selectedIndex + ", bMatchData " + markNum);
                    scrollAndSpeech (selectedIndex, markNum);
                    break;

                case MSG_ADD_VR_ENTRY:
                    Log.d (TAG, "Handler: MSG_ADD_VR_ENTRY");
                    // Deduplication and the list append happen here on the handler thread, never
                    // on the search thread.
                    VREntry entry = (VREntry) msg.obj;
                    addVREntry(entry);
                    break;

                case MSG_DIAL:
                    Log.d (TAG, "Handler: MSG_DIAL");
                    // Clears other pending dials so that a single selection dials only once.
                    this.removeMessages(MSG_DIAL);                
                    selectedIndex = msg.arg1;
                    dialBySelectedIndex(selectedIndex);
                    break;

                case MSG_END_OF_LIST:
                    Log.d (TAG, "Handler: MSG_END_OF_LIST");
                    this.removeMessages(MSG_END_OF_LIST);
                    hideProgress();
                    // mbSayAgain makes the end-of-list prompt lead into speakAgain once the speech
                    // completes. If the original launch-from value is 3, the app exits instead.
                    mbSayAgain = true;
                    mbEndOfList = true;
                    if (mOriginalLaunchFrom == 3) {
                        exitApp();
                    } else {
                        strSpeech = getResources().getString(R.string.tts_end_of_list) + getResources().getString(R.string.tts_speak_again);
                        playSpeech (strSpeech);
                    }
                    break;
                case MSG_EMPTY_LIST:
                    Log.d (TAG, "Handler: MSG_EMPTY_LIST");
                    this.removeMessages(MSG_EMPTY_LIST);                
                    // Speaks the wrong-number prompt and then, through onSpeechCallback, asks
                    // again.
                    mbSayAgain = true;
                    strSpeech = getResources().getString(R.string.tts_wrong_number);
                    playSpeech (strSpeech);
                    break;
                }
            }
        };
    
    KeyguardManager mKeyguardManager;

    HtcSpeakerUiService mService;

    int mLaunchFrom;
    int mOriginalLaunchFrom;

    /**
     * mOriginalLaunchFrom stays fixed, while mLaunchFrom is only a snapshot; the service value can
     * later be set to 1. The launch values are read before onCreate because onCreate's layout and
     * messages depend on this state.
     */
    public HtcSpeakerCallDetail(BaseOverlayService service, Bundle extras) {
        // Call constructor of BaseOverlayView to initialize members
        super(service, -1);

        mService = (HtcSpeakerUiService)service;
        mLaunchFrom = mService.getLaunchFrom();
        mOriginalLaunchFrom = mService.getOriginalLaunchFrom();
        Log.d (TAG, "launchFrom = " + mLaunchFrom + ", " + mOriginalLaunchFrom);
        load();
        onCreate(extras);
    }

    /**
     * Holds a 60-second wake lock for the search and sets the service to bypass the gate
     * confidence before any result arrives.
     */
    protected void onCreate(Bundle extras) {

        Log.d(TAG, "onCreate");
        acquireWakeLock (60000);
        mService.setByPassingGateConfidence(true);

        mKeyguardManager = (KeyguardManager)mService.getSystemService(Context.KEYGUARD_SERVICE);

        mContactFilter = new ArrayList<String>();
        mContactList = new ArrayList<VREntry>();
        mNameList = extras.getStringArrayList("SEARCH_DATA");
        mConfidenceList = extras.getIntegerArrayList("CONFIDENCE");
        mExtraConfidenceList = extras.getIntegerArrayList("EXTRACONFIDENCE");
        mCategoryList = extras.getIntegerArrayList("CATEGORY");
        inilayout();

        // This check is stricter than inilayout's: the extra-confidence list must also be at least
        // as long as the name list. Otherwise MSG_EMPTY_LIST is posted after 300 ms instead of
        // searching.
        if ((mNameList == null || mNameList.size() == 0) ||
            (mConfidenceList == null || mConfidenceList.size() == 0) ||
            (mCategoryList == null || mCategoryList.size() == 0) ||
            (mExtraConfidenceList == null || mExtraConfidenceList.size() < mNameList.size())) {
            Log.w(TAG, "NameList is empty");
            mHandler.sendEmptyMessageDelayed(MSG_EMPTY_LIST, DELAY_NEXT_ITEM);
        } else {
            Logger.d(TAG, String.format("onCreate: mNameList = %s", mNameList.toString()));
            mHandler.sendEmptyMessage(MSG_SEARCH_CONTACT);
        }
    }

    /**
     * Picks the body text from the input lists alone: the no-match text if a list is missing or
     * empty, and no change for MODE_WORKING.
     */
    protected void inilayout () {
        if ((mNameList == null || mNameList.size() == 0) ||
            (mConfidenceList == null || mConfidenceList.size() == 0) ||
            (mCategoryList == null || mCategoryList.size() == 0)) {
            switchMode(MODE_NO_MATCH);

        } else {
            switchMode(MODE_WORKING);
        }
    } 

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e (TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Reapplies the body text after the base class handles the configuration change.
        inilayout();
    }

    /**
     * The flag is set first so that the search loops stop and in-flight messages are ignored.
     * removeCallbacksAndMessages(null) removes every pending message and runnable on mHandler.
     */
    @Override
    protected void release() {
        Log.d(TAG, "onDestroy");
        mIsReleased = true;
        mHandler.removeCallbacksAndMessages(null);
        mContactFilter.clear();
        mContactList.clear();
        releaseWakeLock();
    }

    final void switchMode (int mode) {
        switch (mode) {
        case MODE_NO_MATCH:
            // set text view hint
            setBodyText(getResources().getString(R.string.no_matches_found));
            break;
        case MODE_MATCH:
            // set text view hint
            setBodyText(getResources().getString(R.string.call_which));
           break;
        }
    }

    /**
     * Out-of-range indexes return silently. A numeric name is converted to a spelled form for
     * speech. Only item 0 gets the make-call-to prefix: for example, "<make call to> Ann, Home"
     * for item 0, then "Bob, Work" for later items.
     */
    protected void scrollAndSpeech(int selectedIndex, boolean bMatchData) {

        if (mContactList == null || selectedIndex < 0 || selectedIndex >= mContactList.size())
            return;

        mSelectedIndex = selectedIndex;
        String name = null;
        String strSpeech = null;

        VREntry info = mContactList.get(selectedIndex);
        name = info.mName;
       // The runnable's fallback entry uses the recognized string itself as the name, so the name
       // can be all digits.
       if (ContactUtil.isNumeric(name)) {
           name = HtcSpeakerUiService.convertToSpellString(mService, name);
           Logger.d(TAG, "It is PhoneNumber type: " + name);
       }
       if (bMatchData) {
           if (selectedIndex == 0)
               strSpeech = getResources().getString(R.string.tts_make_call_to) + " " + name + ", " + getPhoneTypeName (info.mCategory);
           else
               strSpeech = name + ", " + getPhoneTypeName (info.mCategory);
       } else
           strSpeech = getResources().getString(R.string.no_match_result);

        Logger.d(TAG, "strSpeech = " + strSpeech);
        hideProgress ();
        
        // convert to string array for contact name
        String[] nameList = new String[mContactList.size()];
        // Each label is the name, a space and the type label. Category 0 gives "Ann " with a
        // trailing space, which is the same string that dialBySelectedName compares against.
        for (int i=0, len=nameList.length; i<len; i++) {
            nameList[i] = mContactList.get(i).mName + " " + getPhoneTypeName (mContactList.get(i).mCategory);
        }
        // Reads the service's current launch-from value rather than mLaunchFrom, so switching the
        // service to 1 drops the pick timeout.
        if (mService.getLaunchFrom() == 3) {
            super.scrollAndSpeech(mSelectedIndex, strSpeech, nameList, PICK_FROM_LIST_TIMEOUT);
        } else {
            super.scrollAndSpeech(mSelectedIndex, strSpeech, nameList, 0);
        }
    }

    /**
     * The key covers only name and number. A second entry for Ann at the same number with a
     * different category is dropped, and the first entry added is kept.
     */
    protected void addVREntry(VREntry entry) {
        if (entry == null)
            return;

        String filter = String.format("filter_%s_%s", entry.mName, entry.mNumber);
        if (!mContactFilter.contains(filter)) {
            mContactFilter.add(filter);
            mContactList.add(entry);
        }
    }


    /**
     * Category 6 gives the home label, 8 gives work and 7 gives mobile. Any other value, including
     * 0, returns "", so callers append an empty label.
     */
    final String getPhoneTypeName(int nLocation) {
        String strLocation = "";

        switch (nLocation) {
        case 6:
            strLocation = getResources ().getString(R.string.phone_type_home);
            break;
        case 8:
            strLocation = getResources ().getString(R.string.phone_type_work);
            break;
        case 7:
            strLocation = getResources ().getString(R.string.phone_type_mobile);
            break;
        }
        return strLocation;
    }

    /**
     * Maps type 1 to 6, 3 to 8 and 2 to 7, so the result feeds getPhoneTypeName; any other type
     * gives 0, which has no label.
     */
    final int getPhoneTypeCategory(int nLocation) {

        int phoneCategory = 0;
        switch (nLocation) {
            case 1:
                phoneCategory = 6;
                break;
            case 3:
                phoneCategory = 8;
                break;
            case 2:
                phoneCategory = 7;
                break;
        }

        return phoneCategory;
    }

    /**
     * Uses the same mapping as getPhoneTypeCategory; it is applied to the primary number's type
     * when building a primary entry.
     */
    final int mapPhoneType2SpeakerConstant (int type) {
        int category = 0;        
        switch (type) {
            case 1:
                category = 6;
                break;
            case 2:
                category = 7;
                break;
            case 3:
                category = 8;
                break;
        }
        return category;
    }

    @Override
    protected void onPickList(int nDialogId, int nType, String strSelectionName, int selectionIndex) {
    	Log.d(TAG, "onPickList: Action " + nDialogId);
    	
    	// A numeric selection is the 1-based row number shown in MSG_SHOW_RESULT: "2" becomes
    	// index 1. A non-number is matched against names instead. Every failure path ends in
    	// speakAgain.
    	if (isNumericFormat(strSelectionName)) {
    		// Integer.MIN_VALUE is the default returned when the text cannot be parsed, which
    		// marks it as invalid.
    		int index = getIntByString(strSelectionName, Integer.MIN_VALUE);
            if(index == Integer.MIN_VALUE){
            	Log.w(TAG, "onPickList: get invalid index");
    			speakAgain();
            }else{
                index--;
    			if(index >= 0 && index < mContactList.size()){
    				Log.d(TAG, "onPickList: index "+ index);
    				dialBySelectedIndex(index);
    			}else{
    				Log.w(TAG, "onPickList: index out of range");
    				speakAgain();
    			}
    		}
	
    	} else {
    			if(!dialBySelectedName(strSelectionName)){
    			Log.w(TAG, "onPickList: get invalid name");
    			speakAgain();
    		}
    	}

    }

    @Override
    protected boolean onSearchStateCallback(int onStateResp) {
        Log.d(TAG, "onSearchStateCallback: action = " + onStateResp);
        
        // State 0 lists no data, 4 dials the current item, 5 speaks the next item, 6 asks again
        // (or exits when the original launch-from value is 3) and 7 exits. Every state returns
        // true.
        switch(onStateResp){
        
            case 0:
                handleResultNoData();
                break;

            case 4:
                if(getDataList().size()>0){
                    if(!mbEndOfList){
                        // Queued speech is dropped so that the next item is not read after the
                        // dial. If nothing has been spoken yet, mSelectedIndex is -1 and
                        // dialBySelectedIndex only logs an error.
                        mHandler.removeMessages(MSG_TEXT_TO_SPEECH);
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_DIAL, mSelectedIndex, 0));
                    }else{
                        mbEndOfList = false;
                        speakAgain();
                    }
                }else{
                    Log.d(TAG, "dataList is empty");
                    speakAgain();
                }
                break;
                
            case 5:
                if(getDataList().size() > 0){
                    if(!mbEndOfList){
                        // With 3 rows and mSelectedIndex 2, the next index is 3, which is not
                        // below the size, so the end-of-list message is posted.
                        int selectedIndex = mSelectedIndex + 1;
                        if(selectedIndex >= 0 && selectedIndex < getDataList().size()){
                            mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_TEXT_TO_SPEECH, mSelectedIndex + 1, 0), DELAY_NEXT_ITEM);
                        }else{
                            mHandler.sendEmptyMessageDelayed(MSG_END_OF_LIST, DELAY_NEXT_ITEM);
                        }
                    }else{
                        // After the end of the list, the next advance starts the reading again at
                        // item 0.
                        mbEndOfList = false;
                        Message msg = Message.obtain(mHandler, MSG_TEXT_TO_SPEECH, 0, 0);
                        mHandler.sendMessage (msg);
                    }
                }else{
                    Log.d(TAG, "dataList is empty");
                    speakAgain();
                }
                break;
            case 6:
                
                if(mOriginalLaunchFrom != 3){
                    speakAgain();
                }else{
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
    
    /**
     * Refreshes the 60-second wake lock only for original launch values 3 and 1. It offers plain
     * names without type labels in a pick list that times out after 10 seconds.
     */
    private void handleResultNoData(){
        if(mOriginalLaunchFrom == 3 || mOriginalLaunchFrom == 1){
            acquireWakeLock (60000);
        }
        
        //update data
        int count = mContactList.size();
        String[] nameList = new String[count];
        for (int i=0; i<count; i++) {
            nameList[i] = mContactList.get(i).mName;
        }
        setBodyText(getResources().getString(R.string.no_matches_found));
        String strSpeech = getResources().getString(R.string.no_matches_found) + " " + getResources().getString(R.string.tts_speak_again);
        pickFromList(strSpeech, nameList, 10000);
        Log.d(TAG, "TTS: " + strSpeech);
    }
    
    @Override
    protected void onSearchResultTimeout(int listDialogId) {
        Log.d(TAG, "onSearchResultTimeout: " + listDialogId);
        // Only dialog id 1 re-runs the no-data prompt; other timeouts are just logged.
        if (listDialogId == 1){
            handleResultNoData();
        }
    }
    
    @Override
    protected boolean onSpeechCallback(int onStateResp) {
        Log.d(TAG, "onSpeechCallback: onStateResp " + onStateResp);
        // The body text is cleared on every speech callback, even while finishing.
        setBodyText("");
        
        if (isFinishing()) {
            Log.d(TAG, "onSpeechCallback: isFinishing, return");
        } else {
            switch (onStateResp) {
                case 0: {
                    Log.d(TAG, "onSpeechCallback: RESP_ACTION_PLAY_COMPLETED");
                    // Only the play-completed response (0) acts, turning a pending say-again into
                    // one speakAgain call.
                    if (mbSayAgain) {
                        mbSayAgain = false;
                        speakAgain();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * An out-of-range index only logs. For a primary-mode entry with category 0, the location
     * label comes from mPrimaryCategory.
     */
    protected void dialBySelectedIndex(int selectedIndex) {

        Log.d (TAG, "dialBySelectedIndex, selectedIndex " + selectedIndex);

        if (mContactList != null && selectedIndex >= 0 && selectedIndex < mContactList.size()) {
            VREntry info = mContactList.get(selectedIndex);
            Bundle bundle = new Bundle();
            bundle.putString("Extra_Contact_Name", info.mName);
            if (mbUsePrimaryNumber && info.mCategory == 0)
                bundle.putString("Extra_Location_Name", getPhoneTypeName (info.mPrimaryCategory));
            else 
                bundle.putString("Extra_Location_Name", getPhoneTypeName (info.mCategory));
            bundle.putString("Extra_Phone_Number", info.mNumber);
            bundle.putInt("Extra_PhoneType_Index", 0);
            // Passes the confidence minus the extra confidence: for example, 80 and 15 give 65.
            bundle.putInt("Extra_Confidence", info.mConfidence - info.mExtraConfidence);
           // Starts speaker action 14 with the contact bundle; a failure is only logged and
           // nothing is retried.
           if (!HTCSpeakerActionBuilder.createSpeakerAction (mService, 14, null, null, null, null, bundle))
                Log.d (TAG, "createSpeakerAction failed");
        } else {
            Log.w(TAG, String.format("dial error, index = %d", selectedIndex));
        }
    }

    protected boolean dialBySelectedName(String strSelectionName) {

        boolean bLaunchAction = false;

        Log.d(TAG, "dialBySelectedName:");

        // The first match in list order wins. The selection may be the bare name or the name plus
        // type label, so "Ann" dials whichever Ann entry was added first.
        for (int i=0, len=mContactList.size(); i<len; i++) {

            if (strSelectionName.equals(mContactList.get(i).mName) || strSelectionName.equals(mContactList.get(i).mName + " " + getPhoneTypeName (mContactList.get(i).mCategory))) {
                bLaunchAction = true;
                Log.d(TAG, "dialBySelectedName: data mapping index " + i);
                dialBySelectedIndex(i);
                break;
            }
        }

        return bLaunchAction;
    }

	/**
	 * True once release has run, so the search loops stop and MSG_SHOW_RESULT is no longer
	 * posted or handled.
	 */
	final boolean isFinishing() {
        // don't use Activity.isFinishing() function
		return mIsReleased;
	}
	
	/**
	 * Acts only while a result is held: it resets the service's launch-from value to 1, then
	 * speaks item 0 through the handler.
	 */
	protected void unlockScreen() {
		Log.d(TAG, "unlockScreen: " + mIsHoldingMOCall);
        if (mIsHoldingMOCall) {
            mIsHoldingMOCall = false;
            mService.setLaunchFrom(1);
            mHandler.sendMessage(Message.obtain(mHandler, MSG_TEXT_TO_SPEECH, 0, 0));
        }
    }
	
	protected void unlockDotMatrix() {
		Log.d(TAG,"unlockDotMatrix:");
		Intent intent = new Intent("com.htc.cover.hide");
		intent.putExtra("app_name", "HtcSpeak");
		// Sent with a receiver permission, so only receivers holding
		// "com.htc.permission.APP_DEFAULT" get the intent.
		mService.sendBroadcast(intent, "com.htc.permission.APP_DEFAULT");
	}

    @Override
    protected void onListViewItemClick(int index) {
        Log.d(TAG,"onListViewItemClick: " + index);
        mbClickItem = true;
        mClickIndex = index;
        // Aborts the engine and cancels progress first; the dial itself runs in onEngineIdle once
        // the engine is idle.
        mService.abort();
        mService.cancelProgress();
    }
    
    @Override
    protected void onEngineIdle() {
        Log.d(TAG,"onEngineIdle: " + mbClickItem + ", " + mClickIndex);
        // The flag is cleared before dialing so that a later idle callback does not dial the same
        // row again.
        if(mbClickItem){
            mbClickItem = false;
            mService.setLaunchFrom(1);
            dialBySelectedIndex(mClickIndex);
        }
    }
    
    @Override
    protected void onSearchResultMore() {
        Log.d (TAG, "onSearchResultMore:");

        // If the base class returns a position not past mSelectedIndex, there is nothing further,
        // so the end-of-list message is posted instead.
        int selectPosition = getSearchResultMorePosition(mSelectedIndex);
        if(selectPosition > mSelectedIndex){
            mHandler.removeMessages(MSG_TEXT_TO_SPEECH);
            mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_TEXT_TO_SPEECH, selectPosition, 0), DELAY_NEXT_ITEM);
        }else{
            mHandler.sendEmptyMessageDelayed(MSG_END_OF_LIST, DELAY_NEXT_ITEM);
            Log.d (TAG, "[onSearchResultMore] no more");
        }
        
        // Each request for more results renews the 60-second wake lock.
        acquireWakeLock (60000);
    }
    
    /**
     * For each recognized name, it looks up matching contacts and posts one MSG_ADD_VR_ENTRY per
     * dialable number. It stops early once release has run and never touches mContactList
     * directly.
     */
    Runnable mSearchContactRunnable = new Runnable() {

        @Override
        public void run() {
            String strName;
            int nCategory;
            int nConfidence;
            int nExtraConfidence;
            ArrayList<ContactUtil.ContactEntry> contactList = null;
            Log.d(TAG, "call SearchContactRunnable");

            ContactUtil contactUtil = new ContactUtil(mService);

            boolean markNum = true;
            
            for (int i=0; i<mNameList.size(); i++) {
                if (isFinishing()) {
                    break;
                }

                strName = mNameList.get(i);
                nCategory = mCategoryList.get(i).intValue();                
                nConfidence = mConfidenceList.get(i).intValue();
                nExtraConfidence = mExtraConfidenceList.get(i).intValue();
                
                Logger.d(TAG, String.format ("    Get contact[%d] info: strName = %s, nContactType = %d, nConfidence = %d, nExtraConfidence = %d", 
                                             i, strName, nCategory, nConfidence, nExtraConfidence));
                
                contactList = contactUtil.getPhoneNumber(strName);

                Logger.d(TAG, String.format ("        Get getPhoneNumber(%s): contactList.size() = %d", strName, contactList.size()));

                if (contactList.size() > 0) {

                    for (int j=0; j<contactList.size(); j++) {
                        if (isFinishing())
                            break;
                        boolean bSetPrimaryData = false;
                        ContactUtil.ContactEntry entry = contactList.get(j);

                        // In primary mode, a contact with a primary number yields only that
                        // number; a contact without one falls through to all its numbers.
                        if (mbUsePrimaryNumber) {
                            if (entry.mPhonePrimaryNumber == null || entry.mPhonePrimaryNumber.isEmpty()) {
                                Log.w (TAG, "Cannot find primary number");
                            } else {
                                bSetPrimaryData = true;
                                // Category 0 marks the entry as primary, while its mapped type is
                                // kept as the primary category for the label at dial time.
                                nCategory = 0;
                                int phoneCategory = mapPhoneType2SpeakerConstant(entry.mPhonePrimaryType);
                                mHandler.sendMessage(Message.obtain (mHandler, MSG_ADD_VR_ENTRY, new VREntry (entry.mName, entry.mPhonePrimaryNumber, nConfidence, nExtraConfidence, nCategory, phoneCategory)));
                            }
                        }

                        if (!bSetPrimaryData) {
                            for (int k=0; k<entry.mPhoneNumberList.size(); k++) {
                                if (isFinishing())
                                    break;
                                ContactUtil.PhoneEntry phonEntry = entry.mPhoneNumberList.get(k);
    
                                String mobileNumber = phonEntry.mNumber;
                                if (mobileNumber != null && !mobileNumber.isEmpty()) {
                                    // Each number takes its own mapped type, so one contact can
                                    // yield several rows, for example Home and Mobile.
                                    nCategory = getPhoneTypeCategory (phonEntry.mType);
                                    mHandler.sendMessage(Message.obtain (mHandler, MSG_ADD_VR_ENTRY, new VREntry (entry.mName, mobileNumber, nConfidence, nExtraConfidence, nCategory, nCategory)));
                                }
                            }
                        }
                    }

                } else {                    
                    // When no contact is found, the recognized string becomes both name and
                    // number, but only if its recognized category is 0.
                    if (nCategory == 0) {
                        mHandler.sendMessage(Message.obtain (mHandler, MSG_ADD_VR_ENTRY, new VREntry (strName, strName, nConfidence, nExtraConfidence, nCategory, nCategory)));
                    }
                }

                // The lists are emptied after posting; the posted VREntry objects hold only the
                // name and number strings, not these lists.
                if (contactList != null) {
                    for (int n=0; n<contactList.size(); n++) {
                        contactList.get(n).mPhoneNumberList.clear();
                    }
                    contactList.clear();
                }
            }
            
            // MSG_SHOW_RESULT is queued after every add from this thread; it is skipped if release
            // ran during the lookup.
            if (!isFinishing()) {
                Message msg = Message.obtain (mHandler, MSG_SHOW_RESULT, 0, 0, (Boolean)markNum);
                mHandler.sendMessage(msg);
            } else {
                Log.d(TAG, "SearchContactRunnable: activity is finishing");
            }
        }
    };

    /**
     * One dialable row. mCategory is the type used for labels (0 marks a primary entry), and
     * mPrimaryCategory supplies the label for such entries at dial time.
     */
    class VREntry {
        public String mName;
        public String mNumber;
        public int    mConfidence;
        public int    mExtraConfidence;
        public int    mCategory;
        public int    mPrimaryCategory;
        public VREntry (String name, String number, int confidence, int extraConfidence, int category, int primaryCategory) {
            mName = name;
            mNumber = number;
            mConfidence = confidence;
            mExtraConfidence = extraConfidence;
            mCategory = category;
            mPrimaryCategory = primaryCategory;
        }
    }
 }
