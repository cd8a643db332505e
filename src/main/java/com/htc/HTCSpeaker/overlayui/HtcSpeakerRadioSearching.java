/*
 * Overlay that asks the internet radio app to search for a station by name and reacts when none is
 * found. onCreate registers mRadioReceiver for the channel found and not-found broadcasts and
 * reads the SEARCH_DATA names. onResume then sends one search broadcast for the first name. A
 * not-found broadcast, or an empty name list, posts MSG_TIMEOUT to mHandler, which sets mbSayAgain
 * and posts message 202 to the service handler. When speech then reports state 0, speakAgain
 * builds action 16 with SPEAK_AGAIN set. release unregisters the receiver and drops any pending
 * timeout.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.HTCSpeaker.Action.HTCSpeakerActionBuilder;
import com.htc.lib1.cc.widget.HtcIconButton;

import java.util.ArrayList;

public class HtcSpeakerRadioSearching extends BaseOverlayView
{
    private static final String TAG = "HtcSpeakerRadioSearching";

    /**
     * The only message code mHandler handles; release removes any pending copy.
     */
    private final int MSG_TIMEOUT = 1;

    private HtcIconButton mCancelButton;

    HtcSpeakerUiService mService;

    String mRadioText = "";
    /**
     * Set when the not-found path fires and cleared on the next speech state 0, so speakAgain runs
     * once per not-found.
     */
    boolean mbSayAgain = false;

    /**
     * Guards onResume so the search broadcast goes out at most once, even if onResume is called
     * again.
     */
    private boolean mbLaunchRadio = false;

    private ArrayList<String> mNameList;

    public HtcSpeakerRadioSearching(HtcSpeakerUiService service, Bundle extras)
    {
        super(service, -1);

        mService = service;

        load();

        onCreate(extras);
    }

    protected void onCreate(Bundle extras)
    {
        inilayout();

        Log.d(TAG, "register RadioReceiver");
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.htc.InternetRadio.action.search.channel_found");
        iFilter.addAction("com.htc.InternetRadio.action.search.channel_not_found");

        mService.registerReceiver(mRadioReceiver, iFilter, "com.htc.permission.APP_DEFAULT", null);

        mNameList = extras.getStringArrayList("SEARCH_DATA");

        onResume();
    }

    protected void onResume()
    {
        Log.d(TAG, "onResume");

        if(!mbLaunchRadio)
        {
            mbLaunchRadio = true;
            if (mNameList != null && mNameList.size() > 0)
            {
                // Only the first name is searched; later entries are ignored.
                mRadioText = mNameList.get(0);

                Logger.d(TAG,"Tune-In search text: " + mRadioText);

                addBIData("ListenToRadio");
                Intent intent = new Intent("com.htc.InternetRadio.action.search.channel");
                intent.putExtra("com.htc.InternetRadio.extra.search.string", mRadioText);
                mService.sendBroadcast(intent);
            }
            else
            {
                Log.w(TAG, "NameList is empty");
                // With nothing to search, the not-found path runs at once through the handler
                // instead of waiting for a broadcast.
                mHandler.sendEmptyMessage(MSG_TIMEOUT);
            }
        }
    }

    private void addBIData(String value)
    {
        Message msg = mService.getHandler().obtainMessage();
        Bundle data = new Bundle();
        data.putString("BI_KEY", "command");
        data.putString("BI_VALUE", value);
        msg.setData(data);
        msg.what = 206;
        mService.getHandler().sendMessage(msg);
    }

    @Override
    protected void release()
    {
        Log.d(TAG, "unregister RadioReceiver");
        mService.unregisterReceiver(mRadioReceiver);
        mHandler.removeMessages(MSG_TIMEOUT);
    }

    /**
     * Empty hook called first in onCreate; it sets up no views.
     */
    protected void inilayout()
    {

    }

    private BroadcastReceiver mRadioReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (null == intent) {
                return;
            }

            String action = intent.getAction();

            if (null == action)
            {
                Log.d(TAG, "RadioReceiver: action is null");
                return;
            }

            Log.d(TAG, "RadioReceiver: action = " + action);

            if (action.equals("com.htc.InternetRadio.action.search.channel_found"))
            {
                // A found station is only logged; the view takes no further step.
                Logger.d(TAG, "Tune-In find station: " + intent.getStringExtra("com.htc.InternetRadio.action.search.channel_found.channel_title"));
            }
            else if (action.equals("com.htc.InternetRadio.action.search.channel_not_found"))
            {
                // Removing first keeps at most one MSG_TIMEOUT queued when several not-found
                // broadcasts arrive.
                mHandler.removeMessages(MSG_TIMEOUT);
                mHandler.sendEmptyMessage(MSG_TIMEOUT);
            }
        }
    };

    @Override
    protected boolean onSpeechCallback(int event)
    {
        Log.d(TAG, "onSpeechCallback: onStateResp " + event);
        switch (event)
        {
            case 0:
            {
                Log.d(TAG, "onSpeechCallback: RESP_ACTION_PLAY_COMPLETED");
                // Speech state 0 re-asks only after a not-found; otherwise the event is ignored.
                if(mbSayAgain)
                {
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

    /**
     * Always false, so the isFinishing checks in speakAgain and in the handler never block
     * anything.
     */
    final boolean isFinishing()
    {
        return false;
    }

    @Override
    protected void speakAgain()
    {
        if (!isFinishing())
        {
            Bundle extras = new Bundle();
            extras.putBoolean("SPEAK_AGAIN", true);
            // Action type 16 carries SPEAK_AGAIN true; a false return is only logged.
            if(!HTCSpeakerActionBuilder.createSpeakerAction(mService, 16, null, null, null, null, extras))
            {
                Log.d(TAG, "createSpeakerAction failed");
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Log.d(TAG, String.format("handleMessage: message = %d", msg.what));

            switch (msg.what)
            {
                case MSG_TIMEOUT:
                {
                    removeMessages(MSG_TIMEOUT);
                    if(!isFinishing())
                    {
                        // mbSayAgain acts as a latch: a second timeout before speech state 0
                        // arrives does not post 202 again.
                        if(!mbSayAgain)
                        {
                            Logger.d(TAG,"Tune-In cannot find station: " + mRadioText);

                            mbSayAgain = true;
                            mService.getHandler().sendEmptyMessage(202);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
