/*
 * Reacts to the boot-completed broadcast. It starts the speaker service only when both the
 * easy-access and quick-dial settings are on. Whatever that check decides, it then clears the
 * queued-task and updating flags in the named package's shared preferences and marks each listed
 * language pack as not downloaded, so the packs are checked again. If that package cannot be
 * found, the preference step is skipped and the error is printed.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";
    private static final String LAUNCH_SPEAKER_NGF_SERVICE_ACTION = "com.htc.HTCSpeaker" +
            ".NGFService.QuickCall";

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Intents without an action are ignored; actions other than boot-completed are only
        // logged.
        if (intent != null) {
            String  action = intent.getAction();
            if (action != null){
                Log.v(TAG, "onReceive: " + action);
            }else{
                return;
            }

            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                 Log.d(TAG, "boot completed:");
                    if (isValid(context)) {
                        Log.d(TAG, "Valid");
                        startService(context);
                    }

                SharedPreferences sharedPrefs;
                SharedPreferences.Editor editor;
                try {
                    // Opens the preferences through the named package's context;
                    // NameNotFoundException is thrown if that package is not installed.
                    // MODE_MULTI_PROCESS asks for the file to be reloaded so that values written
                    // by another process are seen.
                    sharedPrefs = context.createPackageContext("com.htc.HTCSpeaker",
                            Context.CONTEXT_IGNORE_SECURITY)
                            .getSharedPreferences(
                            "LangPack",
                            Context.MODE_MULTI_PROCESS);

                    editor = sharedPrefs.edit();

                    editor.remove("TaskQueue");
                    // Reset the version-update flag after boot.
                    editor.remove("isUpdatingVersion");

                    // When system is up, set all the language pack as not download to recheck.
                    final String[] languageStr = {
                            "enus", "engb", "enau", "zhtw", "zhcn", "zhhk",
                            "eses", "esmx", "ptpt", "ptbr", "frfr", "frca",
                            "dadk", "nlnl", "fifi", "dede", "elgr", "itit",
                            "jajp", "plpl", "ruru", "svse", "nbno", "trtr"
                    };

                    // Only flags that are currently true are written; for example "enus_isDl" set
                    // to true becomes false. Missing or false flags are left alone, which gives
                    // the same end state.
                    for (int i = 0; i < languageStr.length; i++) {
                        boolean isDownloadLangPack = sharedPrefs.getBoolean(languageStr[i]
                                + "_isDl", false);
                        if (isDownloadLangPack) {
                            editor.putBoolean(languageStr[i] + "_isDl", false);
                        }
                    }

                    // apply writes the removals and resets together, asynchronously.
                    editor.apply();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    private boolean isValid(Context context) {
        boolean isEnableEasyAccess = SettingUtils.isEnabledEasyAccess(context);

        boolean isEnableQuickDial = SettingUtils.isEnabledQuickDial(context);
        Log.d(TAG, "isValid:  isEnabledEasyAccess = " + isEnableEasyAccess
                + ", isEnabledQuickDial = " + isEnableQuickDial);
        // Both settings must be on; either one off is enough to skip starting the service.
        return isEnableEasyAccess && isEnableQuickDial;
    }

    private void startService(Context context) {
        if (context == null) {
            Log.w(TAG, "contex is null");
            return;
        }
        try {
            Log.d(TAG, "startService:");
            Intent i = new Intent(LAUNCH_SPEAKER_NGF_SERVICE_ACTION);
            // Setting the package makes the intent explicit, which newer platform versions require
            // for starting a service. Any exception from startService is printed and ignored, so
            // the receiver does not crash.
            i.setPackage("com.htc.HTCSpeaker");
            context.startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
