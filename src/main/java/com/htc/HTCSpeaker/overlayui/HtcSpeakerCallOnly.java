/*
 * Asks the user whom to call: shows a prompt and speaks it through ttsWitchScenario with scenario
 * 2 and a 10000 value. Search actions replay the prompt, ask again, or exit. Pick-list results are
 * copied into lists and passed to HTCSpeakerActionBuilder as action type 1. A timeout either shows
 * a no-match message and speaks a timeout prompt, or creates action 9.
 */
package com.htc.HTCSpeaker.overlayui;

import android.os.Bundle;
import android.util.Log;

import com.htc.HTCSpeaker.Action.HTCSpeakerActionBuilder;

import java.util.ArrayList;

public class HtcSpeakerCallOnly extends BaseOverlayView {
    private static final String TAG = "HtcSpeakerCallOnly";

    /**
     * mAskSpeechContent is the spoken prompt; mAskContent overrides the body text once a timeout
     * sets it, and while it is empty the default call_who text is shown.
     */
    private String mAskSpeechContent;
    private String mAskContent;
    private HtcSpeakerUiService mService;

    public HtcSpeakerCallOnly(HtcSpeakerUiService service, Bundle args) {
        super(service, -1);
        mAskSpeechContent = "";
        mAskContent = "";
        mService = service;
        load();
        onCreate(args);
    }
    
    protected void onCreate(Bundle args) {
        Log.d(TAG, "onCreate()");
        // This runs while mAskContent is still empty, so the first layout always shows call_who.
        inilayout();
        mAskSpeechContent = getResources().getString(
                R.string.tts_who_to_call);
        ttsWitchScenario(mAskSpeechContent,2,10000);
    }

    protected void inilayout() {
        if (mAskContent.length() == 0) {
            setBodyText(getResources().getString(R.string.call_who));
        } else {
            setBodyText(mAskContent);
        }
    }
   
    @Override
    protected boolean onSpeechCallback(int onStateResp){
        Log.d(TAG, "onSpeechCallback: onStateResp " + onStateResp);
        return true;
    }
    
    @Override
    protected boolean onSearchStateCallback(int action) {
        Log.d(TAG, "onSearchStateCallback: action = " + action);
        switch (action) {
        case 4:
        case 5:
            // Actions 4 and 5 replay the same spoken prompt with the same scenario and value.
            ttsWitchScenario(mAskSpeechContent, 2,
                    10000);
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

    @Override
    protected void onPickList(int action, int select_key, String
            strData, int totalCount) {
        Log.d(TAG,"onPickList: Action = " + action);
        Logger.d(TAG,"strData = " + strData);
    }
    
    @Override
    protected void onPickListWithScenario(int actionID[], int finalID[],
            int scenario[], String displayName[], int contactId[]) {
        Log.d(TAG, "onPickListWithScenario");
        ArrayList<Integer> finalIdList = new ArrayList<Integer>();
        ArrayList<Integer> scenarioList = new ArrayList<Integer>();
        ArrayList<Integer> contactIdList = new ArrayList<Integer>();
        ArrayList<String> displayNameList = new ArrayList<String>();
        
        // The loop length comes from displayName, so finalID, scenario and contactId must each be
        // at least that long, or indexing throws.
        int size = displayName.length;
        for(int i = 0; i < size; i++)
        {
            finalIdList.add(Integer.valueOf(finalID[i]));
            scenarioList.add(Integer.valueOf(scenario[i]));
            contactIdList.add(Integer.valueOf(contactId[i]));
            displayNameList.add(displayName[i]);
        }
        
        // A failed build is only logged; the overlay stays as it is.
        if(!HTCSpeakerActionBuilder.createSpeakerAction(mService, 
                1,
                displayNameList, 
                finalIdList,
                scenarioList, 
                contactIdList,
                null))
        {
            Log.d(TAG, "createSpeakerAction failed");
        }
    }
    
    @Override
    protected void onSearchResultTimeout(int status){
        Log.d(TAG, "onSearchResultTimeout: status = " + status);
        switch (status) {
        case 1:
            // The wake lock is taken again only when the service launch mode is 1.
            if (mService.getLaunchFrom() == 1) {
                acquireWakeLock(60*1000);
            }
            // Storing the text in mAskContent makes any later inilayout call show the no-match
            // message instead of call_who.
            mAskContent = getResources().getString(
                    R.string.no_match_result);
            setBodyText(mAskContent);
            ttsWitchScenario(getResources().getString(R.string.tts_time_out),
                    2, 10000);
            break;
        case 2:
           HTCSpeakerActionBuilder.createSpeakerAction(mService,
                   9, null, null, null,
                   null, null);
           break;
        default:
            Log.d(TAG, "No handle this status");
            break;
        }
    }
}
