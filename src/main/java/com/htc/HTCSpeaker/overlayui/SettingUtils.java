/*
 * Static helpers that read flags from system settings and a user restriction. The nested System
 * and Secure readers treat any stored string other than "0" as true, and return the caller's
 * default when the key is absent. Each isEnabled method reads an integer from Settings.Secure,
 * defaulting to 0, counts only positive values as enabled, and copies the result into a static
 * field before returning it.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.ContentResolver;
import android.content.Context;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

public class SettingUtils {
    private static String TAG = "SettingUtils";

    /**
     * These initial values hold only until the matching method first runs; every call overwrites
     * them.
     */
    private static boolean mIsEnabledEasyAccess = true;
    private static boolean mIsEnabledQuickDial = true;
    private static boolean mIsEnabledBypassSecurity = false;
    
    static public class System {
        static public boolean getBoolean(ContentResolver resolver, String name, boolean def) {
            String str = Settings.System.getString(resolver, name);
            // Example: "1" gives true, "0" gives false, and a missing key gives def.
            return str == null ? def : "0".equals(str) == false;
        }
    }
    
    static public class Secure {
        static public boolean getBoolean(ContentResolver resolver, String name, boolean def) {
            String str = Settings.Secure.getString(resolver, name);
            return str == null ? def : "0".equals(str) == false;
        }
    }
    
    static public boolean isEnabledEasyAccess(Context context) {
        // Zero, negative values and an absent key all count as disabled.
        boolean result = Settings.Secure.getInt(context.getContentResolver(), "HTC_EASY_ACCESS_ACTION", 0) > 0;
        mIsEnabledEasyAccess = result;
        return mIsEnabledEasyAccess; 
    }
    
    static public boolean isEnabledQuickDial(Context context) {
        boolean result = Settings.Secure.getInt(context.getContentResolver(), "HTC_QUICK_CALL_ACTION", 0) > 0;
        mIsEnabledQuickDial = result;
        return mIsEnabledQuickDial; 
    }
    
    static public boolean isEnabledBypassSecurity(Context context) {
        boolean result = Settings.Secure.getInt(context.getContentResolver(), "HTC_By_Pass_ACTION", 0) > 0;
        mIsEnabledBypassSecurity = result;
        Log.i(TAG, "mIsEnabledBypassSecurity = " + mIsEnabledBypassSecurity);
        return mIsEnabledBypassSecurity; 
    }
    
    /**
     * Returns true when the context or the user service is unavailable; it returns false only when
     * outgoing calls are disallowed for the current user.
     */
    static public boolean isSupportPhone(Context context) {
        UserManager userManager;
        boolean result = true;
        if(context != null) {
            userManager = (UserManager)context.getSystemService(Context.USER_SERVICE);
            if(userManager != null)
                result = !userManager.hasUserRestriction(UserManager.DISALLOW_OUTGOING_CALLS);
            else
                result = true;
            Log.i(TAG, "isSupportPhone = " + result);
        }
        return result;
    }

}
