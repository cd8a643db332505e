/*
 * Starts or stops the speaker service in response to the quick-call setting broadcast. onReceive
 * ignores null intents, null actions and any other action, then reads QUICK_CALL_VALUE. It maps 0
 * to stopService and 1 to startService, and only logs anything else, including the -1 default for
 * a missing extra. Both helpers address the service by action plus package, and print and swallow
 * any exception the platform call throws.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HtcSpeakerReceiver extends BroadcastReceiver
{
    private static final String TAG = "HtcSpeakerReceiver";

    private static final String LAUNCH_SPEAKER_NGF_SERVICE_ACTION = "com.htc.HTCSpeaker.NGFService.QuickCall";
    private static final String QUICK_CALL_SETTING_INTENT_ACTION = "com.htc.sense.easyaccess.action.QUICK_CALL_SETTING";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        String action = intent.getAction();
        if (action == null)
        {
            return;
        }

        Log.v(TAG, "onReceive: " + action);

        if (action.equals(QUICK_CALL_SETTING_INTENT_ACTION))
        {
            Log.d(TAG, "quick call setting change:");
            // isValid returns true unconditionally, so this return is never taken.
            if(!isValid(context))
            {
                return;
            }
            Log.d(TAG, "Valid");

            // -1 is the fallback when the extra is absent, and it falls to the unknown-value
            // branch.
            int QuickCallValue = intent.getIntExtra("QUICK_CALL_VALUE", -1);
            Log.d(TAG, "quick call setting change: value = " + QuickCallValue);
            if(QuickCallValue == 0)
            {
                stopService(context);
            }
            else if(QuickCallValue == 1)
            {
                startService(context);
            }
            else
            {
                Log.w(TAG, "Unknown value");
            }
        }
    }

    private boolean isValid(Context context)
    {
        return true;
    }

    private void startService(Context context)
    {
        if(context == null)
        {
            Log.w(TAG, "contex is null");
            return;
        }

        try
        {
            Log.d(TAG, "startService:");
            Intent intent = new Intent(LAUNCH_SPEAKER_NGF_SERVICE_ACTION);
            // Setting the package makes the service intent explicit, tying the action to that one
            // app.
            intent.setPackage("com.htc.HTCSpeaker");
            context.startService(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void stopService(Context context)
    {
        if(context == null)
        {
            Log.w(TAG, "contex is null");
            return;
        }

        try
        {
            Log.v(TAG, "stopService:");
            Intent intent = new Intent(LAUNCH_SPEAKER_NGF_SERVICE_ACTION);
            intent.setPackage("com.htc.HTCSpeaker");
            // Uses the same action and package as startService, so the stop reaches the service
            // that was started.
            context.stopService(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
