/*
 * Turns a lock-screen quick-call broadcast into a start request for the UI service in the speaker
 * package. The keyguard state comes from the broadcast extras, with the secure flag raised to true
 * whenever the system keyguard is secure. The state is forwarded with extras marking the launch as
 * coming from the lock screen and not from the foreground.
 */
package com.htc.HTCSpeaker.overlayui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class QuickCallReceiver extends BroadcastReceiver {
    private static final String LAUNCH_SPEAKER_FOR_QUICKCALL
            = "com.htc.intent.action.Start_HtcSpeakLauncher";
    private static final String TAG = "QuickCallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Any other action, a null action or a null intent is ignored.
            if (action != null
                    && action.equals(LAUNCH_SPEAKER_FOR_QUICKCALL)) {
                Log.d(TAG, "receive intent: " + LAUNCH_SPEAKER_FOR_QUICKCALL);
                boolean isKeyguardShow = intent.getBooleanExtra("isKeyguardShow", false);
                // A missing secure extra defaults to true, so an unknown state is treated as
                // secure.
                boolean isKeyguardSecure = intent.getBooleanExtra("isKeyguardSecure", true);
                KeyguardManager keyguardManager =
                        (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // The system can only raise the flag: an extra of false with a secure keyguard
                // becomes true, while an extra of true stays true even when the keyguard is not
                // secure.
                if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                    isKeyguardSecure = true;
                }
                // The service is started from the application context, which outlives this
                // receiver call.
                Context ctx = context.getApplicationContext();
                Intent ui_intent = new Intent();
                ui_intent.setAction("com.htc.HTCSpeaker.overlayui.HtcSpeakerUiService.BIND_ACTION");
                // Setting the package limits the intent to that package's matching service.
                ui_intent.setPackage("com.htc.HTCSpeaker");
                ui_intent.putExtra("LaunchBy", "LockScreen");
                ui_intent.putExtra("isKeyguardShow", isKeyguardShow);
                ui_intent.putExtra("isKeyguardSecure", isKeyguardSecure);
                ui_intent.putExtra("isForeground", false);
                Log.d(TAG, "isKeyguardShow:" + isKeyguardShow
                        + ", isKeyguardSecure:" + isKeyguardSecure);
                ctx.startService(ui_intent);
            }
        }
    }
}
