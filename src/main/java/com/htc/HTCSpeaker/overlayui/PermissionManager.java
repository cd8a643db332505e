package com.htc.HTCSpeaker.overlayui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

/**
 * Reports which permissions from a given list are not granted, either to this process or to a
 * named package.
 */
public class PermissionManager {
    private final String TAG = "PermissionManager";
    private Context mContext;

    public PermissionManager(Context context) {
        mContext = context;
    }

    protected boolean isApiLevelSupported(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * Get the currently-not-granted permission (dangerous list) against current process context.
     *
     * @param dangerousList calculate the not-granted permissions in these list.
     * @return null if the argument is invalid; empty list means all permission granted;
     *         otherwise, the list keeps those not-granted permissions.
     */
    protected ArrayList<String> getLostPermissions(ArrayList<String> dangerousList) {
        ArrayList<String> ret = null;

        if (mContext != null && dangerousList != null) {
            int checkRet;
            ret = new ArrayList<String>();
            // Input order is kept. A duplicate entry that is not granted is reported once per
            // occurrence.
            for (int i = 0, size = dangerousList.size(); i < size; i++) {
                checkRet = mContext.checkSelfPermission(dangerousList.get(i));
                Logger.d(TAG, "getLostPermissions: dangerousList[i] = " + dangerousList.get(i) + ", checkRet = " + checkRet);

                if (checkRet != PackageManager.PERMISSION_GRANTED) {
                    ret.add(dangerousList.get(i));
                }
            } // for
        } // if

        return ret;
    }

    /**
     * Get the currently-not-granted permission (dangerous list) against the pkgName in argument.
     *
     * @param pkgName the package name to check its permission.
     * @param dangerousList calculate the not-granted permissions in these list.
     * @return null if the argument is invalid; empty list means all permission granted;
     *         otherwise, the list keeps those not-granted permissions.
     */
    protected ArrayList<String> checkDangerousPermissionList(String pkgName, ArrayList<String> dangerousList) {
        ArrayList<String> ret = null;

        if (mContext != null && pkgName != null && dangerousList != null) {
            int checkRet;
            ret = new ArrayList<String>();
            PackageManager pkMan = mContext.getPackageManager();
            for (int i = 0, size = dangerousList.size(); i < size; i++) {

                // PackageManager.checkPermission takes the permission name first, then the
                // package.
                checkRet = pkMan.checkPermission(dangerousList.get(i), pkgName);
                Logger.d(TAG, "getLostPermissions: dangerousList[i] = " + dangerousList.get(i) + ", checkRet = " + checkRet);

                if (checkRet != PackageManager.PERMISSION_GRANTED) {
                    ret.add(dangerousList.get(i));
                }
            } // for
        } else {
            // Only this method logs invalid arguments. getLostPermissions returns null silently.
            Log.w(TAG, "checkDangerousPermissionList: argument is invalid");
        } // if

        return ret;
    }

}
