/*
 * Reports whether the speaker package declares, through an integer meta-data entry in its
 * manifest, that its engine supports a find command. Only a positive value gives true; a zero, a
 * negative, a missing package or a missing meta-data bundle all give false.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class MetaDataInfo {
    private static final String TAG = "MetaDataInfo";

    private static final String INGFSERVICE_METADATA_KEY_IS_ENGINE_FIND_COMMAND_SUPPORTED = "com.htc.HTCSpeaker.IsEngineFindCommandSupported";

    private static final String HTCSPEAK_PACKAGE_NAME = "com.htc.HTCSpeaker";

    /**  Returns whether HTCSpeaker support dedicated engine find command.
     * @param context
     * @return boolean indicate whether HTCSpeaker support voice command specific.
     */
    public static boolean isEngineFindCommandSupported(Context context) {
        boolean res = false;
        int v = 0;
        try {
            // This throws NameNotFoundException when the package is absent and
            // NullPointerException when it has no meta-data bundle; a missing key reads as 0.
            v = context.getPackageManager().getApplicationInfo(HTCSPEAK_PACKAGE_NAME, PackageManager.GET_META_DATA)
                    .metaData.getInt(INGFSERVICE_METADATA_KEY_IS_ENGINE_FIND_COMMAND_SUPPORTED);
            if (v == 0) {
                Log.e(TAG, "Failed to load meta-data from Manifest");
            }
            else if (v < 0) {
                Log.e(TAG, "Failed to load meta-data");
                // Failures reset v, so the debug line shows 0 for any failure: -1 logs result = 0
                // and returns false, while 2 logs 2 and returns true.
                v = 0;
            }
            else res = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
            v = 0;
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
            v = 0;
        }
        Log.d(TAG, "isEngineFindCommandSupported: result = " + v);
        return res;
    }
}
