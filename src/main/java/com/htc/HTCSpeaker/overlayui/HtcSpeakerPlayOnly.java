/*
 * Overlay that asks the user what music to play. The constructor runs load() and then onCreate.
 * onCreate reads the first entry of the CATEGORY list from the launch extras and maps it to a
 * speech scenario and an on-screen prompt. It then shows the prompt and speaks a question in that
 * scenario. Later callbacks from the base view either re-ask with the same scenario, speak again,
 * exit, or hand picked results to HTCSpeakerActionBuilder. mScenario and mAskSpeechContent are set
 * once in onCreate and reused by every re-ask.
 */
package com.htc.HTCSpeaker.overlayui;

import android.os.Bundle;
import android.util.Log;

import com.htc.HTCSpeaker.Action.HTCSpeakerActionBuilder;

import java.util.ArrayList;

public class HtcSpeakerPlayOnly extends BaseOverlayView
{
    private static final String TAG = "HtcSpeakerPlayOnly";

    private String mAskSpeechContent = "";
    protected String mAskContent = "";

    private ArrayList<Integer> mCategoryList = null;

    private String mContent = "";

    /**
     * onCreate overwrites this for every category value; 7 is also what its default branch picks.
     */
    private int mScenario = 7;

    private HtcSpeakerUiService mService;

    public HtcSpeakerPlayOnly(HtcSpeakerUiService service, Bundle extras)
    {
        super(service, -1);

        mService = service;

        // Base setup through load() comes first, then onCreate with the launch extras.
        load();

        onCreate(extras);
    }

    protected void onCreate(Bundle extras)
    {
        Log.d(TAG, "onCreate()");
        mCategoryList = extras.getIntegerArrayList("CATEGORY");
        // Only the first category counts; an empty list leaves type at 0, which goes to the
        // default branch.
        int type = 0;
        if (mCategoryList.size() > 0)
        {
            type = mCategoryList.get(0);
        }
        Log.d(TAG, "onCreate(): Category Type = " + type);

        // Category type selects the speech scenario and the prompt text
        switch (type) {
            case 2:
                mScenario = 3;
                mContent = getResources().getString(R.string.play_song);
                break;
            // Example: CATEGORY [5, 2] gives type 5, so scenario 6 and the playlist prompt; the 2
            // is never looked at.
            case 5:
                mScenario = 6;
                mContent = getResources().getString(R.string.play_playlist);
                break;
            case 3:
                mScenario = 5;
                mContent = getResources().getString(R.string.play_artist);
                break;
            case 4:
                mScenario = 4;
                mContent = getResources().getString(R.string.play_album);
                break;
            default:
                mScenario = 7;
                mContent = getResources().getString(R.string.play_what);
                break;
        }

        // The spoken question is the same for every category; only the on-screen text and the
        // scenario differ.
        mAskSpeechContent = getResources().getString(R.string.tts_what_to_play);

        setBodyText(mContent);

        ttsWitchScenario(mAskSpeechContent, mScenario, 10000);
    }

    /**
     * Accepts every speech state without acting on it and returns true regardless of onStateResp.
     */
    @Override
    protected boolean onSpeechCallback(int onStateResp)
    {
        boolean ret = true;

        Log.d(TAG, "onSpeechCallback: onStateResp " + onStateResp);

        return ret;
    }

    @Override
    protected boolean onSearchStateCallback(int state)
    {
        Log.d(TAG, "onSearchStateCallback: action = " + state);
        boolean bResult = true;
        // States 4 and 5 repeat the original question with the stored scenario, 6 speaks again and
        // 7 exits; any other state is only logged, and true is returned in all cases.
        switch(state)
        {
            case 4:
            case 5:
            {
                ttsWitchScenario(mAskSpeechContent, mScenario, 10000);
                break;
            }
            case 6:
            {
                speakAgain();
                break;
            }
            case 7:
            {
                exitApp();
                break;
            }
            default:
            {
                Log.d(TAG, "No handle this action");
                break;
            }
        }

        return bResult;
    }

    @Override
    protected void onPickList(int itemCount, int selectId, String strData, int result) {
        Log.d(TAG, "onPickList: Action = " + itemCount);
        Logger.d(TAG, "strData = " + strData);
    }

    @Override
    protected void onPickListWithScenario(int[] itemCount, int[] selectId, int[] groupId, String[] strData, int[] result) {
        Log.d(TAG, "onPickListWithScenario");
        ArrayList<Integer> itemIdList = new ArrayList<Integer>();
        ArrayList<Integer> itemGroupList = new ArrayList<Integer>();
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        ArrayList<String> strDataList = new ArrayList<String>();
        // The loop length comes from strData, so selectId, groupId and result must each hold at
        // least that many entries, or indexing throws.
        int size = strData.length;
        for(int i = 0; i < size; ++i)
        {
            itemIdList.add(selectId[i]);
            itemGroupList.add(groupId[i]);
            resultList.add(result[i]);
            strDataList.add(strData[i]);
        }
        // The four lists run in parallel, with index i of each describing the same picked item;
        // they go to action type 2 with no extras bundle, and a false return is only logged.
        if(!HTCSpeakerActionBuilder.createSpeakerAction(mService, 2, strDataList, itemIdList, itemGroupList, resultList, null))
        {
            Log.d(TAG, "createSpeakerAction failed");
        }
    }

    @Override
    protected void onSearchResultTimeout(int timeoutType) {
        Log.d(TAG, "onSearchResultTimeout: status = " + timeoutType);
        // Type 1 replaces the body with a no-match message and speaks the time-out prompt in the
        // same scenario; type 2 hands off to action type 9 with no data; other types are only
        // logged.
        switch (timeoutType)
        {
            case 1:
            {
                mAskContent = getResources().getString(R.string.no_match_result);
                setBodyText(mAskContent);
                ttsWitchScenario(getResources().getString(R.string.tts_time_out), mScenario, 10000);
                break;
            }
            case 2:
            {
                HTCSpeakerActionBuilder.createSpeakerAction(mService, 9, null, null, null, null, null);
                break;
            }
            default:
            {
                Log.d(TAG, "No handle this status");
                break;
            }
        }
    }
}
