/*
 * Registers itself in its constructor as a receiver for the user-switched broadcast and reports
 * each switch to the given callback. It also reports whether the phone is usable by checking,
 * through reflection, whether outgoing calls are restricted. The registration stays active until
 * release is called. release unregisters the receiver and clears the context, so it must be the
 * last call, and only once.
 */
package com.htc.HTCSpeaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.UserManager;
import android.util.Log;

import java.lang.reflect.Method;

public class MultiUserManager extends BroadcastReceiver{
    private final String TAG = "MultiUserManager";

    static private final String ACTION_USER_SWITCHED =
            "android.intent.action.USER_SWITCHED";
    /**
     * Passed to the callback on every switch in place of the new user's id, so the callback learns
     * only that a switch happened.
     */
    public static final int STATUS_USER_SWITCHED = 0x3E9;
    private Context mContext = null;
    private UserChangeCallBack mCallBack = null;
    private UserManager mUserManager = null;
    /**
     * Private, so every instance is built with a context and gets registered.
     */
    private MultiUserManager() {
    }

    public MultiUserManager(Context context, UserChangeCallBack callBack) {
        mContext = context;

        mCallBack = callBack;

        mUserManager = (UserManager) mContext
                .getSystemService(Context.USER_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_USER_SWITCHED);
        // The permission argument delivers only broadcasts whose sender holds MANAGE_USERS. The
        // null handler runs onReceive on the main thread.
        mContext.registerReceiver(this, intentFilter,
                "android.permission.MANAGE_USERS", null);

    }

    /**
     * A second call would reach unregisterReceiver through the now-null context.
     */
    public void release() {
        mContext.unregisterReceiver(this);
        mContext = null;
        mCallBack = null;
    }

    public interface UserChangeCallBack {
        public void onUserChange(int ID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(ACTION_USER_SWITCHED)) {
            Log.d(TAG, "USER SWITCHED!!!");
            // release clears the callback, so a broadcast that is still arriving after release is
            // ignored.
            if (mCallBack != null) {
                mCallBack.onUserChange(STATUS_USER_SWITCHED);
            }
        }
    }

    /**
     * Defaults to true and turns false only when the lookup reports DISALLOW_OUTGOING_CALLS. For
     * example, a user barred from calling gives true from getUserRestriction and false here. If
     * the UserManager is unavailable or reflection fails, the result stays true.
     */
    public boolean isSupportPhone() {
        Log.d(TAG, "isSupportPhone+++, SDK ver=" + Build.VERSION.SDK_INT);
        if (mUserManager == null)
            mUserManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);

        boolean bSupport = true;
        if (mUserManager != null) {
            if (getUserRestriction(mUserManager) == true) {
                bSupport = false;
            }
            else {
                bSupport = true;
            }
        }
        Log.i(TAG, "isSupportPhone = " + bSupport);
        return bSupport;
    }

    // Calls UserManager.hasUserRestriction through reflection
    private boolean getUserRestriction(UserManager um) {
        Log.d(TAG, "getUserRestriction +++");
        boolean bValue = false;
        // Any failure, such as the method not being found or a denied call, is caught and leaves
        // bValue false.
        try {
            Class<?>[] paramets = new Class[1];
            paramets[0] = String.class;
            Method method = UserManager.class.getDeclaredMethod("hasUserRestriction", paramets);
            // Unboxing a null return would throw inside the try, and the catch turns that into
            // false.
            bValue = (Boolean) method.invoke(um, new Object[] {UserManager.DISALLOW_OUTGOING_CALLS });
        } catch (Exception e) {
            Log.d(TAG, "getUserRestriction Exception " + e);
            e.printStackTrace();
        }
        Log.d(TAG, "getUserRestriction ---, result=" + bValue);
        return bValue;
    }
}
