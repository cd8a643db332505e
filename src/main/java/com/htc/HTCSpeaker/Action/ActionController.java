/*
 * Keeps process-wide speaker state in one lazily created instance: a one-shot flag that records
 * that an activity is showing, a record of whether the NGF service was last started or stopped
 * through this class, and the launch id last derived from a launcher name. The push/pop pair works
 * as a latch: push sets the flag and the next pop reads and clears it. isCarMode is static and
 * reads the current mode from a sticky broadcast, so it needs no instance. After release, the next
 * getInstance builds a fresh object with every flag back at false and the launch id at 0.
 */
package com.htc.HTCSpeaker.Action;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class ActionController
{

    private static String TAG = "ActionController";
    /**
     * Created on the first getInstance call; set back to null by release.
     */
    private static ActionController mInstance = null;
    private boolean mIsActivityShowing = false;
    private boolean mIsStartNGFService = false;
    private int mLaunchId = 0; // Launch Id

    public static ActionController getInstance()
    {
        if (null == mInstance)
            mInstance = new ActionController();

        return mInstance;
    }

    private ActionController()
    {

    }

    /**
     * Only drops the static reference; callers that still hold the old instance keep using its
     * state.
     */
    public static void release()
    {
        Log.d(TAG, "release instance");
        if (mInstance != null)
            mInstance = null;
    }

    public void pushIsActivityShowing()
    {
        Log.d(TAG, "pushIsActivityShowing");
        mIsActivityShowing = true;
    }

    /**
     * Returns the value and resets it, so a second pop without a new push returns false.
     */
    public boolean popIsActivityShowing()
    {
        Log.d(TAG, "popIsActivityShowing");

        boolean ret = mIsActivityShowing;
        mIsActivityShowing = false;

        return ret;
    }

    public boolean isActivityShowing()
    {
        return mIsActivityShowing;
    }

    public static boolean isCarMode(Context context)
    {
        boolean bIsCarMode = false;

        if (context == null)
        {
            Log.w(TAG, "isCarMode: context is null");
        }
        else
        {

            // A null receiver registers nothing and returns the last sticky broadcast for this
            // action, or null if none has been sent yet.
            Intent intent = context.registerReceiver(null, new IntentFilter("com.htc.AutoMotive.Service.ModeChange"));
            if (intent != null)
            {

                // A missing extra reads as -1, so only a mode value of exactly 0 counts as car
                // mode.
                if (intent.getIntExtra("AutoMotive_Current_Mode", -1) == 0)
                {
                    Log.d(TAG, "isCarMode is true");
                    bIsCarMode = true;
                }
            }
            else
            {
                Log.e(TAG, "isCarMode: intent is null");
            }

            if (bIsCarMode == false)
            {
                Log.d(TAG, "isCarMode is false");
            }
        }
        return bIsCarMode;
    }
    
    public boolean startNGFService(Context context)
    {
        boolean bResult = true;

        if (context == null)
        {
            Log.w(TAG, "startNGFService: context is null");
            bResult = false;
        }
        else
        {
            Log.d(TAG, "start NGFService");
            // Set before startService is called, so it records the request rather than whether the
            // service actually started.
            mIsStartNGFService = true;

            Intent NGFIntent = new Intent("com.htc.HTCSpeaker.NGFService");
            NGFIntent.setPackage("com.htc.HTCSpeaker");
            context.startService(NGFIntent);
        }

        return bResult;
    }

    public boolean stopNGFService(Context context)
    {
        boolean bResult = false;

        if (context == null)
        {
            Log.w(TAG, "stopNGFService: context is null");
        }
        else
        {
            Log.d(TAG, "stop NGFService");
            mIsStartNGFService = false;

            Intent NGFIntent = new Intent("com.htc.HTCSpeaker.NGFService");
            NGFIntent.setPackage("com.htc.HTCSpeaker");
            context.stopService(NGFIntent);

            bResult = true;
        }

        return bResult;
    }

    public boolean isStartNGFService()
    {
        return mIsStartNGFService;
    }
    
    /**
     * Matches the launcher name ignoring case: "phone" gives 1, "btheadset" gives 2, "LOCKSCREEN"
     * gives 3, and any other text or null gives 0. The result is also stored for the no-argument
     * overload.
     */
    public int getLaunchId(String launcher)
    {
        if (launcher != null)
        {
            if (launcher.equalsIgnoreCase("PHONE"))
            {
                // For phone launch
                mLaunchId = 1;
            }
            else if(launcher.equalsIgnoreCase("BTHeadset"))
            {
                // Bluetooth headset button
                mLaunchId = 2;
            }
            else if (launcher.equalsIgnoreCase("LockScreen"))
            {
                mLaunchId = 3;
            }
            else
            {
                mLaunchId = 0;
            }
        }
        else
        {
            // Default setting
            mLaunchId = 0;
        }
        
        return mLaunchId;

    }
    
    /**
     * Returns the value from the most recent getLaunchId(String) call, or 0 if there was none.
     */
    public int getLaunchId()
    {          
        return mLaunchId;
    }    
}
