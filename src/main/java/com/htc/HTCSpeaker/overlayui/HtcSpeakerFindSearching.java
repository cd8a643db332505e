/*
 * Takes a list of spoken place names from the launch bundle, looks each one up on a background
 * thread, and fills a numbered result list. It then reads the results aloud and, once the user
 * picks one, starts a navigation app for that entry. The constructor runs onCreate, which queues
 * either the search or the empty-list prompt. The worker thread posts each result to mHandler and
 * finishes with a show-result message, so every change to mAddressList and the selection flags
 * happens on the handler's thread. A pick can come from a spoken number or title, from speech and
 * search-state callbacks, or from a list tap that waits for the engine to go idle; each route ends
 * in searchAddressBySelectedIndex.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.HTCSpeaker.INGFSearchResultCallback;
import com.htc.HTCSpeaker.SearchResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A voice-overlay screen for the "find" command; all of its list and speech state lives in the
 * fields below and is changed from mHandler.
 */
public class HtcSpeakerFindSearching extends BaseOverlayView {
    public static final String TAG = "HtcSpeakerFindSearching";
    /**
     * Message codes for mHandler; each search, display and speech step goes through them so UI
     * work runs on the handler's thread, and release() can drop any still queued.
     */
    private static final int MSG_SEARCH_ADDRESS = 1;
    private static final int MSG_SHOW_RESULT = 2;
    private static final int MSG_TEXT_TO_SPEECH = 3;
    private static final int MSG_FIND_ADDRESS = 4;
    private static final int MSG_END_OF_LIST = 5;
    private static final int MSG_EMPTY_LIST = 6;
    private static final int MSG_ADD_VR_ENTRY = 7;
    
    /**
     * Modes for switchMode; MODE_WORKING leaves the body text untouched, while the other two set
     * it.
     */
    private static final int MODE_WORKING = 0;
    private static final int MODE_NO_MATCH = 1;
    private static final int MODE_MATCH = 2;
    
    /**
     * MAX_ITEM caps how many results MSG_ADD_VR_ENTRY accepts, and later ones are dropped.
     * DELAY_NEXT_ITEM is the Handler delay in milliseconds before the next spoken item, the
     * end-of-list prompt or the empty-list prompt.
     */
    private static final int MAX_ITEM = 10;
    private static final int DELAY_NEXT_ITEM = 300;
    
    /**
     * Packages probed in onCreate; when both are usable, the HTC one is preferred for both the
     * lookup and the launch.
     */
    private final String PACKAGE_HTC_NAVIGATION = "com.htc.AutoMotive.Traffic";
    private final String PACKAGE_GOOGLE_NAVIGATION = "com.google.android.apps.maps";
    
    /**
     * mNameList holds the names to look up, read from bundle key "SEARCH_DATA". In mAddressList,
     * position i is shown and spoken as number i+1. mSelectedIndex stays -1 until scrollAndSpeech
     * first speaks an entry.
     */
    ArrayList<String> mNameList = null;
    ArrayList<String> mAddressFilter = new ArrayList<String>();
    ArrayList<VREntry> mAddressList = new ArrayList<VREntry>();
    int mSelectedIndex = -1;
    
    /**
     * mbEndOfList makes the next search-state action 4 re-prompt and action 5 restart from entry
     * 0. mbSayAgain makes the next play-completed callback re-prompt. mbFindAddress makes it
     * launch mFindAddressIndex. mbReleased is volatile because release() sets it while the worker
     * thread may still be posting.
     */
    boolean mbEndOfList = false;
    boolean mbSayAgain = false;
    boolean mbFindAddress = false;
    private volatile boolean mbReleased = false;
    int mFindAddressIndex = -1;    
    boolean mbHtcNavigationInstall = false;
    boolean mbGoogleNavigationInstall = false;
    
    /**
     * mGeocoder is created only for a non-iFly engine; mIsImperial picks miles and feet over
     * meters and kilometers in every VREntry distance text.
     */
    private Geocoder mGeocoder;
    private boolean mIsImperial = false;
    
    /**
     * The same service object the base class receives, cast so that engine, TTS-hint and abort
     * calls are available; any other service type fails the cast in the constructor.
     */
    HtcSpeakerUiService mService;
    
    /**
     * mHandler and mSearchAddressRunnable are field initializers, so they already exist when the
     * constructor body calls onCreate and it posts to them; the messages are handled only after
     * the constructor returns.
     */
    public HtcSpeakerFindSearching(BaseOverlayService service, int layoutRes, Bundle bundle) {
        super(service, layoutRes);
        mService = (HtcSpeakerUiService) service;
        load();
        onCreate(bundle);
    }

    /**
     * Reads the names, decides the distance units, checks which navigation apps are usable, then
     * either queues the empty-list prompt or starts the search right away.
     */
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        
        if(savedInstanceState != null) {
            mNameList = savedInstanceState.getStringArrayList("SEARCH_DATA");
        }

        // With the iFly engine, the units stay metric and no address lookup is made; otherwise the
        // units follow the current address, and an IOException leaves them metric.
        if(mService.isIFlyEngine()){
            mIsImperial = false;
            Log.d(TAG, "use iFly engine");
        }else{
            mGeocoder = new Geocoder(mService);
            
            try {
                android.location.Address currentAddress = LocationTools.getCurrentAddress(mService, mGeocoder);
                mIsImperial = LocationTools.isImperial(currentAddress);
            }catch(IOException e) {
                        e.printStackTrace();
            }
        }
        
        Log.d(TAG, "IsImperial = " + mIsImperial);

        // Both flags are read later by the worker thread and by searchAddressBySelectedIndex; if
        // neither app is usable, the worker adds no entries and the result screen shows no match.
        mbHtcNavigationInstall = isHtcNavigationInstall();
        mbGoogleNavigationInstall = isGoogleNavigationInstall();
        Log.d(TAG, "bHtcNavigationInstall = " + mbHtcNavigationInstall + ", bGoogleNavigationInstall = " + mbGoogleNavigationInstall);
        // A null or empty name list skips the search, and the empty-list prompt is spoken after
        // 300 ms.
        if(mNameList == null || mNameList.size() == 0) {
            Log.w(TAG, "NameList is empty");
            mHandler.sendEmptyMessageDelayed(MSG_EMPTY_LIST, DELAY_NEXT_ITEM);
        } else {
            Logger.d(TAG, String.format("onCreate: mNameList = %s", mNameList.toString()));
            mHandler.sendEmptyMessage(MSG_SEARCH_ADDRESS);
        }
    }

    /**
     * Uses the same null-or-empty test as onCreate, so the first body text agrees with the message
     * onCreate queued.
     */
    @Override
    protected void onInflateView() {
        if(mNameList == null || mNameList.size() == 0) {
            switchMode(MODE_NO_MATCH);
        } else {
            switchMode(MODE_WORKING);
        }
    }
    
    /**
     * The flag makes handleMessage ignore anything the worker thread posts after this point, while
     * removeCallbacksAndMessages(null) drops everything already queued.
     */
    @Override
    protected void release() {
        Log.d(TAG, "release");
        mbReleased = true;
        mHandler.removeCallbacksAndMessages(null);
        mAddressFilter.clear();
        mAddressList.clear();
    }

    /**
     * MODE_MATCH asks which entry to use when there are several, states a direct find for exactly
     * one, and falls back to the no-match text when the list is empty; unknown modes do nothing.
     */
    final void switchMode(int mode) {
        switch (mode) {
        case MODE_WORKING:
            break;
        case MODE_NO_MATCH:
            setBodyText(getResources().getString(R.string.no_matches_found));
            break;
        case MODE_MATCH:
            if(mAddressList != null && mAddressList.size() > 0) {
                if(mAddressList.size() > 1) {
                    setBodyText(getResources().getString(R.string.tts_what_to_find));
                } else {
                    setBodyText(getResources().getString(R.string.tts_direct_find));
                }
            } else {
                setBodyText(getResources().getString(R.string.no_matches_found));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Only action 0 (play completed) is acted on, and true is returned for every action. A pending
     * re-prompt is checked before a pending launch, so when both are set the launch waits for the
     * next completion.
     */
    @Override
    protected boolean onSpeechCallback(int action) {
        Log.d(TAG, "onSpeechCallback: onStateResp " + action);
        boolean bHandle = true;
        switch (action) {
        case 0: // play completed
            Log.d(TAG, "onSpeechCallback: RESP_ACTION_PLAY_COMPLETED");
            if(mbSayAgain) {
                mbSayAgain = false;
                speakAgain();
            } else {
                if (mbFindAddress) {
                    mbFindAddress = false;
                    Log.d(TAG, "TTS complete and index = " + mFindAddressIndex);
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_FIND_ADDRESS, mFindAddressIndex, 0));
                }
            }
            break;

        default:
            break;
        }
        
        return bHandle;
    }

    /**
     * A numeric reply is first tried as an exact title and only then as a 1-based number. For
     * example, "3" with five entries becomes index 2 and launches the third entry, while "0"
     * becomes -1 and is rejected. A reply that can't be parsed gets the Integer.MIN_VALUE fallback
     * and a re-prompt. A non-numeric reply must equal a title exactly.
     */
    @Override
    protected void onPickList(int status, int selectedItem, String name, int quality) {
        Log.d(TAG, "onPickList: Action " + status);
        if(isNumericFormat(name)) {
            if(!searchAddressBySelectedName(name)) {
                int index = getIntByString(name, Integer.MIN_VALUE);
                if(index == Integer.MIN_VALUE) {
                    Log.w(TAG, "onPickList: get invalid index");
                    speakAgain();
                } else {
                    // Spoken numbers start at 1 and list indices start at 0.
                    index--;
                    if((index >= 0) && (index < mAddressList.size())) {
                        Log.d(TAG, "onPickList: index " + index);
                        searchAddressBySelectedIndex(index);
                    } else {
                        Log.w(TAG, "onPickList: index out of range");
                        speakAgain();
                    }
                }
            }
            // Any numeric reply, valid or not, turns off the first-time "say a number" hint that
            // scrollAndSpeech appends.
            mService.setIsFirstXXTimeLaunchForTTS(false);
        } else {
            if(!searchAddressBySelectedName(name)) {
                Log.w(TAG, "onPickList: get invalid name");
                speakAgain();
            }
        }
    }

    /**
     * This callback and the next two only log.
     */
    @Override
    protected void onPickListWithScenario(int[] status, int[] scenario, int[] selectedItem, String[] name, int[] quality) {
        Log.d(TAG, "onPickListWithScenario");
    }

    @Override
    protected void onSearchResultDefault(int[] event, int[] status, int[] duration, String[] parameters, int[] version) {
        Log.d(TAG, "onSearchResultDefault");
    }

    @Override
    protected void onSearchResultTimeout(int timeout) {
        Log.d(TAG, "onSearchResultTimeout");
    }

    /**
     * The body text is cleared for every action. Action 4 launches the entry last spoken; if
     * nothing has been spoken yet, mSelectedIndex is -1 and searchAddressBySelectedIndex only
     * logs. Action 5 speaks the next entry after 300 ms. Action 6 re-prompts and action 7 exits.
     */
    @Override
    protected boolean onSearchStateCallback(int action) {
        Log.d(TAG, "onSearchStateCallback: action = " + action);
        setBodyText("");
        switch (action) {
        case 4:
            if(getDataList().size() > 0) {
                if (!mbEndOfList) {
                    // Drops a queued next item so it isn't spoken over the launch.
                    mHandler.removeMessages(MSG_TEXT_TO_SPEECH);
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_FIND_ADDRESS, mSelectedIndex, 0));
                } else {
                    mbEndOfList = false;
                    speakAgain();
                }
            } else {
                Log.d(TAG, "dataList is empty");
                speakAgain();
            }
            break;
        case 5:
            if(getDataList().size() > 0) {
                if (!mbEndOfList) {
                    // For example, with 3 entries and mSelectedIndex 2, index 3 is out of range,
                    // so the end-of-list prompt plays and sets mbEndOfList; the next action 5 then
                    // goes to the else branch and restarts at entry 0.
                    int index = mSelectedIndex+1;
                    if((index >= 0) && (index < mAddressList.size())) {
                    	mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_TEXT_TO_SPEECH, mSelectedIndex+1, 0), DELAY_NEXT_ITEM);
                    } else { // end of list
                        mHandler.sendEmptyMessageDelayed(MSG_END_OF_LIST, DELAY_NEXT_ITEM);
                    }
                } else {
                    mbEndOfList = false;
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_TEXT_TO_SPEECH, 0, 0));
                }
            } else {
                Log.d(TAG, "dataList is empty");
                speakAgain();
            }
            break;
        case 6:
            speakAgain();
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
     * Sends message 206 to the service handler, with the key/value pair "command"/"Find" in the
     * bundle. It is sent once per in-range launch attempt, before the app is chosen.
     */
    private void addBIData() {
        Message msg = mService.getHandler().obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("BI_KEY", "command");
        bundle.putString("BI_VALUE", "Find");
        msg.setData(bundle);
        msg.what = 206;
        mService.getHandler().sendMessage(msg);
    }
    
    /**
     * Only an in-range index does anything. HTC navigation receives the title, address and
     * coordinates, while Google Maps receives only the title as a query. If neither app is usable,
     * nothing is started after the BI message.
     */
    final void searchAddressBySelectedIndex(int index) {
        Log.d(TAG, "searchAddressBySelectedIndex:" + index + ", " + mbHtcNavigationInstall + ", " + mbGoogleNavigationInstall);
        if((mAddressList != null) && (index >= 0) && (index < mAddressList.size())) {
            addBIData();
            VREntry entry = mAddressList.get(index);
            if(mbHtcNavigationInstall) {
                gotoHtcNavigationWithSearch(entry.getTitle(), entry.getAddress(), entry.getLat(), entry.getLon());
            } else if(mbGoogleNavigationInstall) {
                gotoGoogleNavigationWithSearch(entry.getTitle());
            }
        } else {
            Log.w(TAG, String.format("searchAddressBySelectedIndex fail, index = %d", index));
        }
    }
    
    /**
     * A linear scan where the first exact, case-sensitive title match wins when titles repeat; the
     * boolean lets onPickList fall back to number parsing or a re-prompt.
     */
    private boolean searchAddressBySelectedName(String selectedName) {
        Log.d(TAG, "searchAddressBySelectedName:");
        
        Logger.d(TAG, "selectedName:"+selectedName);
        boolean bFindData = false;
        int index = 0;
        for(int i = 0, size = mAddressList.size(); i < size; i++) {
        	if(selectedName.equals(mAddressList.get(i).getTitle())) {
                bFindData = true;
                index = i;
                break;
        	}
        }
        
        if(bFindData) {
            searchAddressBySelectedIndex(index);
        }
        return bFindData;
	}    

    /**
     * NEW_TASK is needed because the activity is started from a service context rather than an
     * Activity; this method returns true whenever startActivity returns.
     */
    private boolean gotoHtcNavigationWithSearch(String name, String address, double lat, double lon) {
        Logger.d(TAG, "gotoHtcNavigationWithSearch: " + name + ", " + address + ", " + lat + ", " + lon);
        Intent i = new Intent("com.htc.AutoMotive.Traffic.intent.action.STARTNAVI");
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("com.htc.AutoMotive.Traffic.intent.param.NAME", name);
        i.putExtra("com.htc.AutoMotive.Traffic.intent.param.ADDRESS", address);
        i.putExtra("com.htc.AutoMotive.Traffic.intent.param.LAT", lat);
        i.putExtra("com.htc.AutoMotive.Traffic.intent.param.LON", lon);
        
        mService.startActivity(i);
        return true;
    }

    /**
     * Builds a geo URI with a 0,0 position and a text query in which each run of spaces becomes
     * one '+', so "Central  Park Cafe" becomes "Central+Park+Cafe"; a null or empty title starts
     * nothing.
     */
    private boolean gotoGoogleNavigationWithSearch(String keyword) {
        if((keyword == null) || keyword.isEmpty()) {
            Log.w(TAG, "gotoGoogleNavigationWithSearch: keyword is empty");
            return false;
        } else {
            String url = "geo:0,0?q=" + keyword.replaceAll(" +", "+");
            Logger.d(TAG, "gotoGoogleNavigationWithSearch: " + url);
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            mService.startActivity(i);
            return true;
        }
    }
    
    /**
     * getPackageGids throws NameNotFoundException for a missing package, which serves as the
     * install test. Any enabled state other than disabled or disabled-by-user, including the
     * default, counts as usable.
     */
    private boolean isHtcNavigationInstall() {
        boolean bEnable = false;
        try { 
            mService.getPackageManager().getPackageGids(PACKAGE_HTC_NAVIGATION);
            int state = mService.getPackageManager().getApplicationEnabledSetting(PACKAGE_HTC_NAVIGATION);
            if ((state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) ||
                (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)){
                Log.w(TAG, "HTC Navigation is disable");
            } else {
                bEnable = true;
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.w(TAG, "No HTC Navigation");
        }
        return bEnable;
    }

    /**
     * Same test as isHtcNavigationInstall, applied to the Google Maps package.
     */
    private boolean isGoogleNavigationInstall() {
        boolean bEnable = false;
        try { 
            mService.getPackageManager().getPackageGids(PACKAGE_GOOGLE_NAVIGATION);
            int state = mService.getPackageManager().getApplicationEnabledSetting(PACKAGE_GOOGLE_NAVIGATION);
            if ((state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) ||
                (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)){
                Log.w(TAG, "Google Navigation is disable");
            } else {
                bEnable = true;
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.w(TAG, "No Google Navigation");
        }
        return bEnable;
    }
    
    /**
     * Binder callback stub; only onSearchCompleted acts, passing the result to
     * handleSearchCompleted on the binder thread it arrives on, not on mHandler.
     */
    private class SearchCompletedCallback extends INGFSearchResultCallback.Stub {
        @Override
        public void onEngineStatusNotification(int status) {
        }

        @Override
        public void onAsrStatusNotification(int status) {
        }

        @Override
        public void onSearchCompleted(int status, SearchResult searchResult) {
            handleSearchCompleted(status, searchResult);
            Log.d(TAG, "send "+"SEARCH_COMPLETE_EVENT"+status);
        }
    }

    SearchCompletedCallback onSearchCompleted = new SearchCompletedCallback();

    /**
     * The base class supplies the next position after the current one. Only a position greater
     * than the current one is spoken; anything else plays the end-of-list prompt.
     */
    @Override
    protected void onSearchResultMore() {
        Log.d(TAG, "onSearchResultMore:");
        int currentposition=mSelectedIndex ;
        int i=super.getSearchResultMorePosition(currentposition);
        if(i>currentposition){
            mHandler.removeMessages(MSG_TEXT_TO_SPEECH);
            mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_TEXT_TO_SPEECH, i, 0), DELAY_NEXT_ITEM);
        }else{
            mHandler.sendEmptyMessageDelayed(MSG_END_OF_LIST, DELAY_NEXT_ITEM);
            Log.d(TAG, "[onSearchResultMore] no more");
        }
    }
    
    /**
     * An out-of-range index is ignored and mSelectedIndex keeps its value. Entry 0 uses the
     * opening sentence and later entries use the "more" sentence, each with distance when there is
     * one. A later entry without distance is spoken as its bare title with no number hint. When
     * bMatchData is false, the no-match sentence is used. All titles go to the base class with the
     * chosen index.
     */
    protected void scrollAndSpeech(int index, boolean bMatchData) {
        if(mAddressList != null && index >= 0 && index < mAddressList.size()) {
            mSelectedIndex = index;
            VREntry entry = mAddressList.get(index);
            String strDistance = entry.getDistanceDescriptionTTS();
            String strSpeech;
            if (bMatchData) {
                if(index == 0) {
                    if((strDistance != null) && (!strDistance.isEmpty())) {
                        strSpeech = String.format(getResources().getString(R.string.tts_what_to_find_address_distance), 
                                                                                                                    entry.getTitle(),
                                                                                                                    strDistance);
                        if(mService.isFirstXXTimeLaunchForTTSNum()) {
                            strSpeech += getResources().getString(R.string.tts_say_number);
                        }
                    } else {
                        strSpeech = String.format(getResources().getString(R.string.tts_what_to_find_address), entry.getTitle());
                        if(mService.isFirstXXTimeLaunchForTTSNum()) {
                            strSpeech += getResources().getString(R.string.tts_say_number);
                        }
                    }
                } else {
                    if((strDistance != null) && (!strDistance.isEmpty())) {
                        strSpeech = String.format(getResources().getString(R.string.tts_what_to_find_address_distance_more), 
                                                                                                                              entry.getTitle(),
                                                                                                                              strDistance);
                        if(mService.isFirstXXTimeLaunchForTTSNum()) {
                            strSpeech += getResources().getString(R.string.tts_say_number);
                        }
                    } else {
                        strSpeech = entry.getTitle();
                    }
                }
            } else {
                strSpeech = getResources().getString(R.string.no_match_result);
            }
            Logger.d(TAG, "strSpeech = " + strSpeech);
            
            hideProgress();
            int nCount = mAddressList.size();
            String strItem[] = new String[nCount];
            for(int i = 0; i < nCount; i++) {
                strItem[i] = mAddressList.get(i).getTitle();
            }
            super.scrollAndSpeech(mSelectedIndex, strSpeech, strItem, 0);
        }
    }

    /**
     * One result: title, address, distance and coordinates. The metric texts read mDistance as
     * meters, and units follow the outer mIsImperial at the time of each call.
     */
    class VREntry {
        private final String mTitle;
        private final String mAddress;
        private int mDistance;
        private double mLat;
        private double mLon;
        /**
         * Only the title-only constructor clears this, and then both distance texts are empty and
         * the description is the bare address.
         */
        private boolean mHasDistance = true;
        
        public VREntry(String title, String address, int distance, double lat, double lon) {
            mTitle = title;
            mAddress =address;
            mDistance = distance;
            mLat = lat;
            mLon = lon;
        }

        /**
         * Used on the Google Maps path, where there is no lookup: empty address, zero distance and
         * coordinates 0,0.
         */
        public VREntry(String title) {
            mTitle = title;
            mAddress = "";
            mDistance = 0;
            mHasDistance = false;
            mLat = 0.0;
            mLon = 0.0;
        }

        public String getTitle() {
            return mTitle;
        }
        
        public String getAddress() {
            return mAddress;
        }
        
        public int getDistance() {
            return mDistance;
        }
        
        /**
         * Imperial: 17 or more gives miles to two decimals, and less gives feet rounded by adding
         * 0.5 before truncating, so 10 gives 32.8 + 0.5 = 33.3, or 33 ft. Metric: under 1000 gives
         * whole meters, otherwise kilometers to one decimal, so 2345 gives "2.3". Decimals follow
         * the default locale's formatting.
         */
        public String getDistanceDescription() {
            String strDistance;
            if(!mHasDistance) {
                return "";
            }
            if(mIsImperial) {
                if(mDistance >= 17) { // 0.0105 miles
                    // The distance is treated as meters: 1000 m * 0.000621 = 0.621, shown as
                    // "0.62" miles.
                    float distance =  mDistance * 0.000621f;
                    strDistance = String.format(getResources().getString(R.string.measure_miles), String.format("%.2f", distance));
                } else {
                    float distance =  mDistance * 3.28f;
                    distance += 0.5f;
                    strDistance = String.format(getResources().getString(R.string.measure_feet), String.format("%d", (int)distance));
                }
            } else {
                if(mDistance < 1000) {
                    strDistance = String.format(getResources().getString(R.string.measure_meters), String.format("%d", mDistance));
                } else {
                    float distance =  mDistance / 1000.0f;
                    strDistance = String.format(getResources().getString(R.string.measure_kilometers), String.format("%.1f", distance));
                }
            }
            return strDistance;
        }

        /**
         * Same thresholds and rounding as getDistanceDescription but with the spoken-form
         * resources; the two must change together or the screen and speech will disagree.
         */
        public String getDistanceDescriptionTTS() {
            String str;
            if(!mHasDistance) {
                return "";
            }
            if(mIsImperial) {
                if(mDistance >= 17) { // 0.0105 miles
                    float distance =  mDistance * 0.000621f;
                    str = String.format(getResources().getString(R.string.tts_measure_miles), String.format("%.2f", distance));
                } else {
                    float distance =  mDistance * 3.28f;
                    distance += 0.5f;
                    str = String.format(getResources().getString(R.string.tts_measure_feet), String.format("%d", (int)distance));
                }
            } else {
                if(mDistance < 1000) {
                    str = String.format(getResources().getString(R.string.tts_measure_meters), String.format("%d", mDistance));
                } else {
                    float distance =  mDistance / 1000.0f;
                    str = String.format(getResources().getString(R.string.tts_measure_kilometers), String.format("%.1f", distance));
                }
            }
            return str;
        }

        public double getLat() {
            return mLat;
        }
        
        public double getLon() {
            return mLon;
        }
        
        /**
         * With a distance, the result is the distance text, a comma and space, then the address;
         * without one, it is the address alone.
         */
        public String getDescription() {
            return mHasDistance ? String.format("%s, %s", getDistanceDescription(), mAddress) : mAddress;
        }
    }
    
    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that builds this view. Once release() has run, every message is ignored.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mbReleased) {
                return;
            }
            
            switch (msg.what) {
            // Clears all earlier results and selection state before the worker starts, so entries
            // from an earlier search never mix with new ones.
            case MSG_SEARCH_ADDRESS:
                Log.d(TAG, "Handler: MSG_SEARCH_ADDRESS");
                mSelectedIndex = -1;
                mAddressFilter.clear();
                mAddressList.clear();
                mbEndOfList = false;
                clearListView();
                showProgress();
                new Thread(mSearchAddressRunnable).start();
                break;

            // The worker posts this after all its MSG_ADD_VR_ENTRY messages, and the handler runs
            // them in order, so mAddressList is complete here. The display list is rebuilt from
            // mAddressList with 1-based row numbers.
            case MSG_SHOW_RESULT:
                Log.d(TAG, "Handler: MSG_SHOW_RESULT");
                hideProgress();

                if((mAddressList != null) && (mAddressList.size() > 0)) {
                    int nCount = mAddressList.size();
                    if(nCount > 0) {
                        clearListView();
                        ArrayList<HTCSpeakerBaseEntry> addressList;
                        addressList = getDataList();
                        if(addressList!=null){
                            for(int i = 0, size = mAddressList.size(); i < size; i++) {
                                VREntry entry = mAddressList.get(i);
                                final String firstLine = String.format("%d. %s", (i+1), entry.getTitle());
                                final String secondLine = String.format("%s", entry.getDescription());
                                addressList.add(new HTCSpeakerBaseEntry(i, firstLine, secondLine));
                            }
                        }
                        
                        switchMode(MODE_MATCH);
                        setDataList(addressList);
                        switchDataList();
                        
                        // A single result is stated directly, and mbFindAddress makes the
                        // play-completed callback launch entry 0 with no further question.
                        if(nCount == 1) {
                            String strSpeech;
                            VREntry entry = mAddressList.get(0);
                            String strDistance = entry.getDistanceDescriptionTTS();
                            if((strDistance != null) && (!strDistance.isEmpty())) {
                                strSpeech = String.format(getResources().getString(R.string.tts_direct_find_address_distance), 
                                                                                                                            entry.getTitle(),
                                                                                                                            strDistance);
                            } else {
                                strSpeech = String.format(getResources().getString(R.string.tts_direct_find_address), entry.getTitle());
                            }
                            Logger.d(TAG, "strSpeech = " + strSpeech);
                            hideProgress();
                            // msg.obj carries the match flag as a Boolean; the worker always sends
                            // true.
                            boolean bMatchData = (Boolean)msg.obj;  
                            Log.d(TAG, "speech:"+bMatchData);
                            if(bMatchData){
                                mbFindAddress = true;
                                mFindAddressIndex = 0;
                                playSpeech(strSpeech);
                            }
                        } else {
                            // With several results, any queued item is dropped and reading starts
                            // at entry 0.
                            removeMessages(MSG_TEXT_TO_SPEECH);
                            boolean bMatchData = (Boolean)msg.obj;
                            Log.d(TAG, "speech:"+bMatchData);
                            if(bMatchData){
                                sendMessage(Message.obtain(mHandler, MSG_TEXT_TO_SPEECH, 0, 0));
                            } else {
                                Log.d(TAG,"no speech");
                            }
                        }
                    } else {
                        switchMode(MODE_NO_MATCH);
                        mHandler.sendEmptyMessageDelayed(MSG_EMPTY_LIST, DELAY_NEXT_ITEM);
                    }
                } else {
                    switchMode(MODE_NO_MATCH);
                    mHandler.sendEmptyMessageDelayed(MSG_EMPTY_LIST, DELAY_NEXT_ITEM);
                }
                break;
                
            // arg1 is the entry index, and arg2 of 0 means a match, which every sender here uses.
            // Removing other queued copies first means only the latest request is spoken.
            case MSG_TEXT_TO_SPEECH:
                Log.d(TAG, "Handler: MSG_TEXT_TO_SPEECH");
                removeMessages(MSG_TEXT_TO_SPEECH);

                int dataSelectedIndex = msg.arg1;
                boolean isDataMatch = (msg.arg2==0)?true:false;
                Log.d(TAG, "selectedIndex "+dataSelectedIndex+", bMatchData "+isDataMatch);
                scrollAndSpeech(dataSelectedIndex , isDataMatch);
                break;
                
            // arg1 is the index to launch; queued duplicates are removed so one pick starts one
            // app.
            case MSG_FIND_ADDRESS:
                Log.d(TAG, "Handler: MSG_FIND_ADDRESS");
                removeMessages(MSG_FIND_ADDRESS);
                searchAddressBySelectedIndex(msg.arg1);
                break;
                
            // mbSayAgain makes the end of this prompt trigger a re-prompt, and mbEndOfList changes
            // how the next search-state action 4 or 5 behaves.
            case MSG_END_OF_LIST:
                Log.d(TAG, "Handler: MSG_END_OF_LIST");
                removeMessages(MSG_END_OF_LIST);
                hideProgress();
                mbSayAgain = true;
                mbEndOfList = true;
                String strText = getResources().getString(R.string.tts_end_of_list) + getResources().getString(R.string.tts_speak_again);
                playSpeech(strText);
                break;
                
            // Only mbSayAgain is set, so once this prompt finishes playing, speakAgain runs.
            case MSG_EMPTY_LIST:
                Log.d(TAG, "Handler: MSG_EMPTY_LIST");
                removeMessages(MSG_EMPTY_LIST);
                mbSayAgain = true;
                strText = getResources().getString(R.string.tts_empty_addresslist);
                playSpeech(strText);
                break;
                
            // Accepts entries only while fewer than MAX_ITEM are held, and only if the display
            // list exists. The fourth accepted entry gets index 3 and the row "4. title".
            case MSG_ADD_VR_ENTRY:
                Log.d(TAG, "Handler: MSG_ADD_VR_ENTRY");
                VREntry entry = (VREntry)msg.obj;
                if(entry != null) {
                    final ArrayList<HTCSpeakerBaseEntry> addressList = getDataList();
                    if(addressList!=null){
                        if(mAddressList.size() < MAX_ITEM) {
                            String address = entry.getTitle();
                            mAddressFilter.add(address);
                            mAddressList.add(entry);
                            int index = mAddressList.size() - 1;
                            addressList.add(new HTCSpeakerBaseEntry(index, String.format("%d. %s", (index+1), address), entry.getDescription()));
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    };



    /**
     * Runs on its own thread and never touches the lists directly; each result is posted to
     * mHandler. The HTC path adds every place FindUtil returns for each name, while the Google
     * path adds one title-only entry per name. MSG_SHOW_RESULT is always posted last with obj
     * true.
     */
    Runnable mSearchAddressRunnable = new Runnable() {
        
        @Override
        public void run() {
            Log.d(TAG, "call SearchAddressRunnable " + mbHtcNavigationInstall + " " + mbGoogleNavigationInstall);
            if(mbHtcNavigationInstall) {
                FindUtil fUtil = new FindUtil(mService);
                for(int i = 0; i < mNameList.size(); i++) {
                    for(POI poi : fUtil.getAddressList(mNameList.get(i))) {
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_ADD_VR_ENTRY, new VREntry(poi.getTitle(), poi.getAddress(), poi.getDistance(), poi.getLat(), poi.getLon())));
                    }
                }
            } else {
                if(mbGoogleNavigationInstall) {
                    for(int i = 0; i < mNameList.size(); i++) {
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_ADD_VR_ENTRY, new VREntry(mNameList.get(i))));
                    }
                }
            }
            Message msg = Message.obtain(mHandler, MSG_SHOW_RESULT, 0, 0, true);
            mHandler.sendMessage(msg);
        }
    };

    /**
     * A tap doesn't launch at once: it stores the position and aborts the current voice session,
     * and the launch happens in onEngineIdle.
     */
    @Override
    protected void onListViewItemClick(int position) {
        Log.d(TAG, "onListViewItemClick: " + position);
        mbClickItem = true;
        mFindAddressIndex = position;
        mService.abort();
        mService.cancelProgress();
    }
    
    private boolean mbClickItem = false;
    /**
     * Launches the tapped entry once and clears the flag so later idle events don't launch again;
     * idle events without a tap do nothing.
     */
    @Override
    protected void onEngineIdle() {
        Log.d(TAG, "onEngineIdle: " + mbClickItem + ", " + mFindAddressIndex);
        if(mbClickItem) {
            mbClickItem = false;
            searchAddressBySelectedIndex(mFindAddressIndex);
        }
    }

}
