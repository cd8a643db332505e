/*
 * Checks the manifest and the layouts with Robolectric alone. Each activity must be reached by
 * resolving its action within the app's package, then be created through setup. The permission
 * landing page must name each denied permission and open the app's settings page. Layouts must
 * inflate under the app's theme with the view classes and layout params that the activity code
 * relies on.
 */
package com.htc.HTCSpeaker.overlayui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestAndResourcesTest {
    /**
     * Both permissions go in the Extra_Dangerous_Permission_List extra, so the landing page must
     * describe each of them.
     */
    private static final String[] DENIED = { Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE };

    private final Context mApp = RuntimeEnvironment.getApplication();

    /** Resolves the intent through the manifest and creates the activity it names. */
    private <T extends Activity> T open(String action, Class<T> expected, Intent intent) {
        // Pinning the package keeps resolution to this app's own manifest.
        intent.setAction(action).setPackage(mApp.getPackageName());
        // A null result means no activity in the manifest declares the action.
        ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(action, info);
        assertEquals(action, expected.getName(), info.activityInfo.name);
        // setup drives the activity from creation through resume, so errors in its startup code
        // fail the test.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void eachActivityOpensFromItsManifestIntent() {
        HtcSpeakerShowActivity show = open("com.htc.HTCSpeaker.HtcSpeakLauncher", HtcSpeakerShowActivity.class, new Intent());
        // Each show activity must have built its layout by the end of setup.
        assertTrue(show.getLayout() != null);
        HtcSpeakerCarShowActivity car = open(Intent.ACTION_VOICE_COMMAND, HtcSpeakerCarShowActivity.class, new Intent());
        assertTrue(car.getLayout() != null);
        open("com.htc.HTCSpeaker.overlayui.RequestPermissionActivity", RequestPermissionActivity.class,
                new Intent().putExtra("Extra_Dangerous_Permission_List", DENIED));
        open("com.htc.HTCSpeaker.download.DeletePopupDialog", DeletePopupDialog.class,
                new Intent().putExtra("referenceId", 1L).putExtra("lang", "English"));

        PermissionLandingPageActivity page = open("com.htc.HTCSpeaker.overlayui.PermissionLandingPageActivity",
                PermissionLandingPageActivity.class, new Intent().putExtra("Extra_Dangerous_Permission_List", DENIED));
        // The page text must name both denied permissions.
        String text = ((TextView) page.findViewById(R.id.permission_info_content)).getText().toString();
        assertTrue(text, text.contains(page.getString(R.string.permission_landingpage_access_your_contacts)));
        assertTrue(text, text.contains(page.getString(R.string.permission_landingpage_make_and_manage_phone_calls)));
        page.findViewById(R.id.permission_button).performClick();
        // The button must start the app's details page in system settings.
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.htc.HTCSpeaker", settings.getDataString());
    }

    @Test
    public void layoutsInflateWithTheirViews() {
        // Layouts are inflated under the app's theme style.
        Context context = new ContextThemeWrapper(mApp, R.style.HtcDeviceDefault_CategoryFour);
        LayoutInflater inflater = LayoutInflater.from(context);

        View main = inflater.inflate(R.layout.main_actionbar_main, null);
        assertTrue(main.findViewById(R.id.background) instanceof LinearLayout);

        // Inflated into the launcher, a RelativeLayout, whose code casts these children's params.
        RelativeLayout launcher = new RelativeLayout(context);
        inflater.inflate(R.layout.specific_overlay, launcher);
        // classes and ids are parallel arrays: each view found by ids[i] must be an instance of
        // classes[i].
        Class<?>[] classes = { RelativeLayout.class, ImageView.class, SoundWaveView.class, CircularProgressBar.class,
                ImageView.class, TextView.class, LinearLayout.class, HtcListView.class };
        int[] ids = { R.id.main_page, R.id.wave_bg, R.id.soundWave, R.id.progressBar, R.id.mic_icon, R.id.main_info,
                R.id.list_layout, R.id.list_view };
        for (int i = 0; i < ids.length; i++) {
            View view = launcher.findViewById(ids[i]);
            assertTrue(classes[i].getName(), classes[i].isInstance(view));
            // list_view is left out of the params check, so its parent may be any layout.
            if (ids[i] != R.id.list_view) {
                assertTrue(view.getLayoutParams() instanceof RelativeLayout.LayoutParams);
            }
        }

        // Passing the parent with attachToRoot false gives the item its params from launcher
        // without adding it.
        View item = inflater.inflate(R.layout.common_match_list_item, launcher, false);
        assertTrue(item instanceof HtcListItem);
        assertTrue(item.findViewById(R.id.text1) instanceof HtcListItem2LineText);
    }
}
