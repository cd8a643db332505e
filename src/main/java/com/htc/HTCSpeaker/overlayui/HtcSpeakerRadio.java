/*
 * Overlay that carries out one radio command, chosen by the ACTION extra, mostly by sending
 * broadcasts to the internet radio app. The constructor calls load() and onCreate. onCreate
 * registers mRadioReceiver for the search-next not-found broadcast, stores the action type and
 * search names, and calls onResume to act. Type 3 reads the most recent station from a content
 * provider and broadcasts a tune request for its ID. Type 4 passes the names to
 * HTCSpeakerActionBuilder, and types 5 and 6 each send a single broadcast. When the not-found
 * broadcast arrives, finish unregisters the receiver and posts message 158 to the service handler.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.htc.HTCSpeaker.Action.HTCSpeakerActionBuilder;
import com.htc.HTCSpeaker.Action.RadioInfo;

import java.util.ArrayList;

public class HtcSpeakerRadio  extends BaseOverlayView
{
    private static final String TAG = "HtcSpeakerRadio";

    private HtcSpeakerUiService mService;

    /**
     * Read from the ACTION extra and 0 when absent; values other than 3 to 6 make onResume do
     * nothing.
     */
    int mRadioType;
    private ArrayList<String> mNameList;

    public HtcSpeakerRadio(HtcSpeakerUiService service, Bundle extras)
    {
        super(service, -1);

        mService = service;

        load();

        onCreate(extras);
    }

    protected void onCreate(Bundle extras)
    {
        Log.d(TAG, "register RadioReceiver");
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.htc.InternetRadio.action.search.next.not_found");

        // The receiver is registered with a permission string, so only broadcasters holding that
        // permission reach it; release must unregister it.
        mService.registerReceiver(mRadioReceiver, iFilter, "com.htc.permission.APP_DEFAULT", null);

        mRadioType = extras.getInt("ACTION", 0);
        // Null if SEARCH_DATA is missing; only type 4 reads it, and that branch checks for null
        // and empty.
        mNameList = extras.getStringArrayList("SEARCH_DATA");

        Log.d(TAG, "onCreate: radioType = " + mRadioType);
        onResume();
    }

    protected void onResume() {
        Log.d(TAG, "onResume");

        Intent intent = null;

        switch (mRadioType) {
            case 3:
                RadioInfo radioInfo = new RadioInfo();
                // radioInfo is filled in place; if the cursor is null or has no rows, setID is
                // never called, and the tune broadcast below still goes out with whatever ID
                // radioInfo holds.
                getRadioInfoFromProvider(radioInfo);

                Logger.d(TAG,"    radioInfo.getID():"+radioInfo.getID());

                // Records a usage event before tuning; see addBIData.
                addBIData("TurnOnRadio");

                String mAction = "com.htc.InternetRadio.action.tune.channel";
                String mExtrasGuideId = "com.htc.InternetRadio.extra.guideid";
                Intent intent2 = new Intent(mAction);
                intent2.putExtra(mExtrasGuideId, radioInfo.getID());

                mService.sendBroadcast(intent2);
                break;
            case 4:
            {
                if(mNameList != null && mNameList.size() > 0)
                {
                    Bundle extras = new Bundle();
                    extras.putStringArrayList("SEARCH_DATA", mNameList);
                    // The names go to action type 17 inside a fresh Bundle under the same
                    // SEARCH_DATA key.
                    if(!HTCSpeakerActionBuilder.createSpeakerAction(mService, 17, null, null, null, null, extras))
                    {
                        Log.d(TAG, "createSpeakerAction failed");
                    }
                }
                else
                {
                    Log.w(TAG, "Search name is empty");
                }

                break;
            }
            case 5:
                intent = new Intent("com.htc.InternetRadio.action.search.next");
                mService.sendBroadcast(intent);
                break;
            case 6:
                intent = new Intent("com.htc.InternetRadio.action.set.channel.preset");
                mService.sendBroadcast(intent);
                break;
        }
    }

    /**
     * Posts message 206 to the service handler, carrying a Bundle with BI_KEY set to command and
     * BI_VALUE set to the given value.
     */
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

    /**
     * Releases the receiver before posting message 158, so no further broadcasts reach this view
     * once the service handles that message.
     */
    final void finish()
    {
        release();
        mService.getHandler().sendEmptyMessage(158);
    }

    @Override
    protected void release()
    {
        Log.d(TAG, "unregister RadioReceiver");
        mService.unregisterReceiver(mRadioReceiver);
    }

    private BroadcastReceiver mRadioReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (null == intent)
            {
                return;
            }

            String action = intent.getAction();

            if (null == action)
            {
                Log.d(TAG, "RadioReceiver: action is null");
                return;
            }

            Logger.d(TAG, "RadioReceiver: action = " + action);

            // Only the not-found result of a search-next request ends this view; other actions are
            // just logged.
            if (action.equals("com.htc.InternetRadio.action.search.next.not_found"))
            {
                finish();
            }
            else
            {
                Logger.d(TAG, "RadioReceiver: No handle this action = " + action);
            }
        }
    };

    /**
     * Copies column 0 of the first row of the recent-browse query into radioInfo as its ID. It
     * then sets state 1 when the station title is null and 0 otherwise. Exceptions while reading
     * are printed and swallowed, leaving radioInfo partly filled.
     */
    public void getRadioInfoFromProvider(RadioInfo radioInfo)
    {
        Cursor cursor = mService
                .getContentResolver()
                .query(Uri
                                .parse("content://tunein.player.repositoryprovider/browse/recent"),
                        null, null, null, null);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    radioInfo.setID(cursor.getString(0));
                    if(radioInfo.getStationTitle() == null)
                    {
                        radioInfo.setState(1);
                    }
                    else
                    {
                        radioInfo.setState(0);
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Closed after the try block, so this also runs when reading threw.
        if (cursor != null)
        {
            cursor.close();
        }
    }
}
