/*
 * Builds the explanation page from the intent's permission list. Each permission is looked up in a
 * table of reason strings, permissions that share a string collapse into one line, and the lines
 * are appended under a heading that names the app. The button opens this app's system details page
 * and closes the activity.
 */
package com.htc.HTCSpeaker.overlayui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shown when the speak UI was refused a permission. It lists what the permissions in the
 * "Extra_Dangerous_Permission_List" extra are for, and its button opens the app's settings page.
 */
public class PermissionLandingPageActivity extends Activity
{
    private static final String TAG = "PermissionLandingPageActivity";
    private static final String ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST = "Extra_Dangerous_Permission_List";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.specific_permission_info);

        Resources res = getResources();
        // Several permissions map to the same string. READ_PHONE_STATE, CALL_PHONE and both
        // call-log permissions all give the phone-calls line, and both storage permissions give
        // the storage line.
        Map<String, Integer> reasons = new HashMap<String, Integer>();
        reasons.put(Manifest.permission.READ_CONTACTS, R.string.permission_landingpage_access_your_contacts);
        reasons.put(Manifest.permission.RECORD_AUDIO, R.string.permission_landingpage_record_audio);
        reasons.put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_landingpage_access_your_storage);
        reasons.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_landingpage_access_your_storage);
        reasons.put(Manifest.permission.READ_PHONE_STATE, R.string.permission_landingpage_make_and_manage_phone_calls);
        reasons.put(Manifest.permission.CALL_PHONE, R.string.permission_landingpage_make_and_manage_phone_calls);
        reasons.put(Manifest.permission.READ_CALL_LOG, R.string.permission_landingpage_make_and_manage_phone_calls);
        reasons.put(Manifest.permission.WRITE_CALL_LOG, R.string.permission_landingpage_make_and_manage_phone_calls);
        reasons.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_landingpage_access_your_location);

        // One line per permission group, in the order of the list.
        Set<Integer> lines = new LinkedHashSet<Integer>();
        // A missing extra gives null, so the page shows only the heading.
        String[] list = getIntent().getStringArrayExtra(ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST);
        if (list != null)
        {
            for (String permission : list)
            {
                // Permissions absent from the table give null and add no line.
                Integer reason = reasons.get(permission);
                if (reason != null)
                    lines.add(reason);
            }
        }
        // For example, {READ_CONTACTS, CALL_PHONE, READ_CALL_LOG} gives the heading, then a
        // contacts line, then one phone-calls line, each after a newline.
        StringBuilder text = new StringBuilder(res.getString(R.string.permission_landingpage_work_properly_app_needs,
                res.getString(R.string.customize_app_name)));
        for (int reason : lines)
            text.append("\n").append(res.getString(reason));
        ((TextView) findViewById(R.id.permission_info_content)).setText(text);

        findViewById(R.id.permission_button).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d(TAG, "click Settings");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI selects this app's page in the system settings.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                // Finishing removes this page, so going back from settings does not return to it.
                finish();
            }
        });
    }
}
