/*
 * Turns a recognized speaker action type into work for the UI service. Most types send a Message
 * that carries a Bundle of the recognition results to the HtcSpeakerUiService handler. Types 7 and
 * 20 also start an activity, and types 11 and 12 only set an intent action. The context must be an
 * HtcSpeakerUiService, because it is cast without a check. The method returns false only for an
 * unknown action type.
 */
package com.htc.HTCSpeaker.Action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.HTCSpeaker.overlayui.HtcSpeakerUiService;
import com.htc.HTCSpeaker.overlayui.Logger;

import java.util.ArrayList;

public class HTCSpeakerActionBuilder {

    private static final String TAG = "HTCSpeakerActionBuilder";

    /**
     * Always returns null, whatever the flag is.
     */
    public static Class<?> getLaunchBase(int launchFlag){
        Class<?> launchBase = null;
        return launchBase;
    }
    
    public static boolean createSpeakerAction(Context context, int actionType,
            ArrayList<String> searchData, ArrayList<Integer> confidence, ArrayList<Integer> extraconfidence, ArrayList<Integer> category,
            Bundle data) {
        
        boolean bResult = true;
        
        Log.d(TAG, "createSpeakerAction: action = " + actionType);
        Logger.d(TAG, "bundle = " + data);
        
        Intent actionIntent = null;
        // Only some actions launch the intent as an activity
        boolean bStartActivity = false;
        // Throws ClassCastException if the context is any other kind of Context.
        Handler mHandler = ((HtcSpeakerUiService) context).getHandler();
        Message msg = null;
        actionIntent = new Intent();
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Copies the caller's bundle so that the keys added below do not change it; a null bundle
        // becomes an empty one.
        if (data == null)
        {
            data = new Bundle();
        }
        else
        {
            data = new Bundle(data);
        }
        
        // ACTION is always set; the list keys are added only when their argument is non-null.
        data.putInt("ACTION", actionType);
        
        if (searchData != null)
        {
            data.putStringArrayList("SEARCH_DATA", searchData);
        }

        if (confidence != null)
        {
            data.putIntegerArrayList("CONFIDENCE", confidence);
        }
        
        if (extraconfidence != null)
        {
           for (int index=0, length=extraconfidence.size();index <length;index++)
           {
               Log.d(TAG,"extra:"+String.valueOf(extraconfidence.get(index)));
           }
            data.putIntegerArrayList("EXTRACONFIDENCE", extraconfidence);
        }
        
        if (category != null)
        {
            data.putIntegerArrayList("CATEGORY", category);
        }
        
        // One Message is obtained for the handler and sent by at most one case; cases that use
        // sendEmptyMessage leave it unsent.
        msg = Message.obtain(mHandler);

        /*
         *  Implement SpeakerAction
         */
        switch (actionType) {
        case 1:
        case 10:
            
            // Only an empty first search string selects 103; a null or empty list, or a non-empty
            // first string, selects 102.
            if (searchData != null && searchData.size() > 0 && searchData.get(0).isEmpty())
            {
                //HTCSpeakerActionCallOnly + empty search data
                Log.d(TAG , "HTCSpeakerActionCallOnly");
                msg.what = 103;
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            else
            {
                //HTCSpeakerActionCallOnly + search data have name
                msg.what = 102;
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
         
            break;
            
        case 2:
            // Same test as for calls: an empty first string gives 108, anything else gives 107.
            if (searchData != null && searchData.size() > 0 && searchData.get(0).isEmpty())
            {
            //HTCSpeakerPlayOnly + empty search data
            Log.d(TAG , "HtcSpeakerPlayOnly");
            msg.what = 108;
            msg.setData(data);
            mHandler.sendMessage(msg);
            }
            else
            {
            //HTCSpeakerPlayOnly + search data have name
            msg.what = 107;
            msg.setData(data);
            mHandler.sendMessage(msg);
            }
        	break;

        case 7:
            // Replaces the default intent, so the flags must be set again on the new one.
            actionIntent = new Intent("com.htc.mms.CHECK_NEW_MESSAGES");
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            bStartActivity = true;
            mHandler.sendEmptyMessage(158);
            break;
        
        case 8:
            msg.what = 106;
            msg.setData(data);
            mHandler.sendMessage(msg);
            break;
            
        case 9:
            mHandler.sendEmptyMessage(151);
            break;
            
        // Sets only the intent action; bStartActivity stays false, so nothing is started or sent
        // and the method still returns true.
        case 11:
        case 12:
            actionIntent.setAction("com.htc.HTCSpeaker.HtcSpeakLauncher");
            break;
            
        case 13:
            
                msg.what = 104;
                msg.setData(data);
                mHandler.sendMessage(msg);
               
            break;
            
        case 14:
            msg.what = 105;
            msg.setData(data);
            mHandler.sendMessage(msg);
            break;
            
        case 15:
        case 16:
            msg.what = 2;
            msg.setData(data);
            mHandler.sendMessage(msg);
            break;
            
        case 17:
            msg.what = 110;
            msg.setData(data);
            mHandler.sendMessage(msg);
            break;
            
        case 18:
            // Types 18 and 19 both send 153 and differ only in ERROR_TYPE, 2 or 4.
            data.putInt("ERROR_TYPE", 2);
            msg.what = 153;
            msg.setData(data);
            mHandler.sendMessage(msg);
            break;            
        case 19:
            data.putInt("ERROR_TYPE", 4);
            msg.what = 153;
            msg.setData(data);
            mHandler.sendMessage(msg);
            break;

        case 20:
            Log.d(TAG,"SPEAKER_ACTION_SEARCH");
            // Starts the platform web search activity with the bundle as extras, and sends 158 to
            // the handler as well.
            actionIntent.setAction("android.speech.action.WEB_SEARCH");
            mHandler.sendEmptyMessage(158);
            bStartActivity = true;
            break;
        
        case 21:
            msg.what = 111;
            msg.setData(data);
            mHandler.sendMessage(msg);
            break;
        
        case 95:
            mHandler.sendEmptyMessage(161);
            break;
            
        // Returning false also skips putting extras into the intent and starting any activity.
        default:
            Log.d(TAG, "unknown action type");
            bResult = false;
            break;
        }

        /*
         *  If action is not nil, launch action according the intent and type 
         */
        if (bResult)
        {
            Logger.d(TAG, actionIntent.getClass().toString());
            // Extras are added for every known type, but they are used only when an activity is
            // started.
            actionIntent.putExtras(data);
            
            if (bStartActivity)
            {
                // A failure to start the activity, such as no matching activity, is only printed;
                // the method still returns true.
                try
                {
                        context.startActivity(actionIntent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return bResult;
    }
}
