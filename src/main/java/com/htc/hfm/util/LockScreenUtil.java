package com.htc.hfm.util;

import android.app.KeyguardManager;
import android.content.Context;

public class LockScreenUtil {

    // Returns a boolean that is true if the screen lock is visible
    public static boolean isScreenLockVisible(Context context) {
        KeyguardManager keyGuardManager =(KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);

        // With no keyguard service, the lock is treated as visible.
        if (keyGuardManager == null) {
            return true;
        }

        return keyGuardManager.isKeyguardLocked();
    }

    // Not implemented; always returns false
    public static boolean isScreenLockSecure(Context context) {

        return false;
    }

    // Not implemented; always returns false
    public boolean dimissScreenLock() {

        return false;
    }

    // Not implemented; always returns false
    public boolean dimissSecureLock() {

        return false;
    }

}
