/*
 * Asks the user at runtime for the dangerous permissions listed in the launching intent, then acts
 * on the answer. onCreate finishes at once on platforms below M, on an absent or empty list, or
 * when nothing is missing; otherwise it notes whether any missing permission already warrants a
 * rationale and calls requestPermissions. onRequestPermissionsResult then either starts the
 * requested action, opens a landing page, shows a dialog pointing to app settings, or broadcasts a
 * granted or denied status. onDestroy broadcasts a rechecked status when none was sent and the
 * launch did not come from the speak UI, and mbSendPermissionStatus keeps that to a single
 * broadcast.
 */
package com.htc.HTCSpeaker.overlayui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import com.htc.HTCSpeaker.Action.ActionController;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RequestPermissionActivity extends Activity
{
    private static final String TAG = "RequestPermissionActivity"; //$NON-NLS-1$
    /**
     * Matched in onRequestPermissionsResult so that results of other requests are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * The same extra key is forwarded unchanged to the landing page.
     */
    private static final String ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST = "Extra_Dangerous_Permission_List"; //$NON-NLS-1$
    private static final String ACTION_SEND_PERMISSION_STATUS = "com.htc.HTCSpeaker.SEND_PERMISSION_STATUS"; //$NON-NLS-1$
    private static final String EXTRA_STATUS = "Status"; //$NON-NLS-1$
    /**
     * The status broadcast reaches only receivers that hold this permission.
     */
    private static final String RECEIVER_PERMISSION = "com.htc.permission.APP_DEFAULT"; //$NON-NLS-1$    
    /**
     * Values carried in EXTRA_STATUS by sendPermissionStatus.
     */
    private static final int STATUS_PERMISSION_GRANTED = 1;
    private static final int STATUS_PERMISSION_DENIED = 2;
    
    private PermissionManager mPermissionManager;
    /**
     * Maps a permission name to its localized group label for the settings dialog; several
     * permissions share one label, and unmapped permissions give null.
     */
    private Map<String, String> mStringMapPermissionGroup;
    /**
     * Kept so onDestroy and showSettingDialog can recheck the full requested list; stays null
     * after an early finish.
     */
    private ArrayList<String> mDangerousArrayList;
    private boolean mIsFromSpeakUI = false;
    /**
     * Set by sendPermissionStatus so that onDestroy does not broadcast a second status.
     */
    private boolean mbSendPermissionStatus = false;
    /**
     * True if any missing permission returned a rationale before the request; read when a denial
     * arrives.
     */
    private boolean mbShouldShowFlag = false;
    private String mAppAction;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        HtcCommonUtil.initTheme(this, 0);
        getTheme().applyStyle(R.style.RemoveAnimation, true);
        mPermissionManager = new PermissionManager(this);
        // Must run before any result arrives, since showSettingDialog reads the map.
        initStringMap();
        // Read before the early exits so onDestroy knows whether to broadcast even when the
        // activity finishes right away.
        mIsFromSpeakUI = getIntent().getBooleanExtra("isFromSpeakUI", false); //$NON-NLS-1$
        mAppAction = getIntent().getStringExtra("AppAction");
        Log.d(TAG, "IsFromSpeakUI = " + mIsFromSpeakUI);
        // sdk version under 6.0, just finish activity
        if (!mPermissionManager.isApiLevelSupported(Build.VERSION_CODES.M))
        {
            Log.d(TAG, "Finish activity. API Level < 23");
            finish();
            return;
        }
        // get dangerous permission list
        String[] list = getIntent().getStringArrayExtra(ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST);
        if (list == null || list.length == 0)
        {
            Log.d(TAG, "Finish activity. Extra Dangerous List is empty");
            finish();
            return;
        }
        // A mutable copy kept for the later rechecks in onDestroy and showSettingDialog.
        mDangerousArrayList = new ArrayList<String>(Arrays.asList(list));
        ArrayList<String> deniedList = mPermissionManager.getLostPermissions(mDangerousArrayList);
        if (deniedList == null || deniedList.size() == 0)
        {
            Log.d(TAG, "Finish activity. Denied List is empty");
            finish();
            return;
        }
        Log.d(TAG, "Denied List size = " + deniedList.size());
        // Check shouldShowRequestPermissionRationale
        final int count = deniedList.size();
        boolean bShouldShow = false;
        // The flag is an OR over all entries, so rationale results of false and true give true.
        for(int i = 0; i < count; i++)
        {
            bShouldShow = shouldShowRequestPermissionRationale(deniedList.get(i));
            mbShouldShowFlag |= bShouldShow;
            Logger.d(TAG, String.format("deniedList[%d] = %s, showRationale = %b", i, deniedList.get(i), bShouldShow));
        }
        Log.d(TAG, "onCreate: mbShouldShowFlag = " + mbShouldShowFlag);
        // Request permission.
        requestPermissions(deniedList.toArray(new String[deniedList.size()]), PERMISSION_REQUEST_CODE);
    }

    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "onDestroy:");
        // Speak UI launches get no broadcast here. After an early finish the list is null, so the
        // status stays GRANTED.
        if(!mIsFromSpeakUI && !mbSendPermissionStatus)
        {
            int status = STATUS_PERMISSION_GRANTED;
            if(mDangerousArrayList != null && mDangerousArrayList.size() > 0)
            {
                // recheck status before send broadcast since of unknown behavior of user
                ArrayList<String> deniedList = mPermissionManager.getLostPermissions(mDangerousArrayList);
                if(deniedList != null && deniedList.size() > 0)
                    status = STATUS_PERMISSION_DENIED;
            }
            Log.d(TAG, "onDestroy: sendPermissionStatus = " + status);
            sendPermissionStatus(status);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        Log.d(TAG, "onPause:");
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        Log.d(TAG, "onResume:");
        super.onResume();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissionList[], int[] grantResults) 
    {
        Log.d(TAG, "onRequestPermissionsResult: requestCode= " + requestCode);
        if(requestCode == PERMISSION_REQUEST_CODE)
        {
            // bUserDenied stays true only while every denied entry reports no rationale; once one
            // denied entry shows a rationale it stays false. Example: denied with rationale false,
            // then denied with rationale true, gives true then false. Granted entries change
            // neither flag.
            boolean bUserDenied = true, bNeedFinish = false;
            final int length = permissionList.length;
            int checkRet;
            for(int i = 0; i < length; i++)
            {
                boolean showRationale = shouldShowRequestPermissionRationale(permissionList[i]);
                // grantResults is indexed in step with permissionList. If both arrays are empty,
                // the loop does nothing and the granted branch runs.
                checkRet = grantResults[i];
                if(checkRet != PackageManager.PERMISSION_GRANTED) 
                {
                    bNeedFinish = true;
                    if(bUserDenied && !showRationale)
                        bUserDenied = true; 
                    else
                        bUserDenied = false;
                }
                Logger.d(TAG, String.format("permissionList[%d] = %s, checkRet = %d, showRationale = %b", 
                        i, permissionList[i], checkRet, showRationale));
            }            
            if(bNeedFinish)
            {
                // Speak UI launches always go to the landing page. Otherwise the settings dialog
                // appears only when no denied permission shows a rationale now and none showed one
                // before the request.
                if(mIsFromSpeakUI)
                    showLandingPage();
                else if (bUserDenied && !mbShouldShowFlag)
                    showSettingDialog();
                else
                {
                    // Sending here sets the flag, so onDestroy will not broadcast again.
                    sendPermissionStatus(STATUS_PERMISSION_DENIED);
                    Log.d(TAG, "Finish activity. No need show Setting Dialog");
                    finish();
                }
            }
            else
            {
                if(mIsFromSpeakUI)
                {
                    // Relaunches the action named in the AppAction extra and copies the launch
                    // extras from the incoming intent. A failed start is only printed, and the
                    // activity still finishes.
                    Intent intent = new Intent(mAppAction);
                    intent.putExtra("LaunchBy", getIntent().getStringExtra("LaunchBy"));
                    intent.putExtra("isKeyguardShow", getIntent().getBooleanExtra("isKeyguardShow", false));
                    intent.putExtra("isKeyguardSecure", getIntent().getBooleanExtra("isKeyguardSecure", false));
                    intent.putExtra("isLockscreenDisable", getIntent().getBooleanExtra("isLockscreenDisable", false));
                    try {
                        startActivity(intent);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                    sendPermissionStatus(STATUS_PERMISSION_GRANTED);
                Log.d(TAG, "Finish activity. All permission are granted");
                finish();
            }
        }
    }

    /**
     * Several permissions share one label, so showSettingDialog counts groups of labels rather
     * than single permissions.
     */
    private void initStringMap()
    {
        Resources res = getResources();
        mStringMapPermissionGroup = new HashMap<String, String>();
        mStringMapPermissionGroup.put(Manifest.permission.READ_CONTACTS, res.getString(R.string.permission_group_access_your_contacts));
        mStringMapPermissionGroup.put(Manifest.permission.RECORD_AUDIO, res.getString(R.string.permission_group_record_audio));
        mStringMapPermissionGroup.put(Manifest.permission.READ_EXTERNAL_STORAGE, res.getString(R.string.permission_group_access_your_storage));
        mStringMapPermissionGroup.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, res.getString(R.string.permission_group_access_your_storage));
        mStringMapPermissionGroup.put(Manifest.permission.READ_PHONE_STATE, res.getString(R.string.permission_group_make_and_manage_phone_calls));
        mStringMapPermissionGroup.put(Manifest.permission.CALL_PHONE, res.getString(R.string.permission_group_make_and_manage_phone_calls));
        mStringMapPermissionGroup.put(Manifest.permission.READ_CALL_LOG, res.getString(R.string.permission_group_make_and_manage_phone_calls));
        mStringMapPermissionGroup.put(Manifest.permission.WRITE_CALL_LOG, res.getString(R.string.permission_group_make_and_manage_phone_calls));
        mStringMapPermissionGroup.put(Manifest.permission.ACCESS_FINE_LOCATION, res.getString(R.string.permission_group_access_your_location));
    }
    
    private void sendPermissionStatus(int status)
    {
        Log.d(TAG, "sendPermissionStatus: status = " + status);
        // The flag is set before sending, so onDestroy skips its broadcast even if the activity
        // ends soon after.
        mbSendPermissionStatus = true;
        Intent intent = new Intent();
        intent.setAction(ACTION_SEND_PERMISSION_STATUS);
        intent.putExtra(EXTRA_STATUS, status);
        sendBroadcast(intent, RECEIVER_PERMISSION);
    }

    private void showSettingDialog()
    {
        Log.d(TAG, "showSettingDialog:");
        final Resources res = getResources();
        final String strAppName = res.getString(R.string.customize_app_name);
        // Rechecked from the PermissionManager rather than taken from the callback arrays.
        ArrayList<String> listNotAvailable = mPermissionManager.getLostPermissions(mDangerousArrayList);
        Map<String, String> groupMap = new HashMap<String, String>();
        String permItem, group;
        String not_available = null;
        final int size = listNotAvailable.size();
        // Keeps the first permission seen for each label. Unmapped permissions all share the null
        // key, so they count as one group. Example: missing CALL_PHONE and READ_CALL_LOG share one
        // label, which gives one group and the single-item message.
        for(int i = 0; i < size; i++)
        {
            permItem = listNotAvailable.get(i);
            group = mStringMapPermissionGroup.get(permItem);
            if(!groupMap.containsKey(group))
                groupMap.put(group, permItem);
        }
        // Check only one item in the dialog.
        if(groupMap.size() == 1)
        {
            Log.d(TAG, "one not available");
            final String str = res.getString(R.string.permission_setting_dialog_one_not_available);
            // The first missing permission's label is the only group, because exactly one group
            // exists.
            group = mStringMapPermissionGroup.get(listNotAvailable.get(0));
            not_available = String.format(str, group, strAppName);
        } 
        else
        {
            final String str = res.getString(R.string.permission_setting_dialog_mutliple_not_available);
            not_available = String.format(str, strAppName);
        }
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
        builder.setTitle(strAppName);
        builder.setMessage(not_available);
        
        // The dialog cannot be cancelled, so the user must choose Close or Settings. Both finish
        // the activity without sending a status, which leaves the broadcast to onDestroy.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.va_close, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Log.d(TAG, "click Close");
                dialog.dismiss();
    
                RequestPermissionActivity.this.finish();
            }
        });
        
        builder.setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Log.d(TAG, "click Settings");
                // Opens this app's details page in a new task, because the activity finishes right
                // after.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                startActivity(intent);
                dialog.dismiss();
                RequestPermissionActivity.this.finish();
            }
        });

        // Passes the car-mode state from ActionController to the dialog builder.
        builder.setIsAutoMotive(ActionController.isCarMode(this));
        builder.show();
    }
    
    /**
     * Forwards the original permission list and finishes. No status is sent because this path runs
     * only for speak UI launches, which onDestroy also skips.
     */
    private void showLandingPage()
    {
        Log.d(TAG, "showLandingPage");
        Intent intent = new Intent("com.htc.HTCSpeaker.overlayui.PermissionLandingPageActivity");
        intent.putExtra(ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST, getIntent().getStringArrayExtra(ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST));
        startActivity(intent);
        finish();
    }

}
