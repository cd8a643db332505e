/*
 * These tests launch the app from the launcher with no permission granted. One test answers the
 * permission request by granting it; the other refuses it for good. Each then checks which
 * activity is showing, the text on screen, the intents sent out of the app and what was spoken.
 * Every test builds its own Host and closes it afterwards.
 */
package com.htc.HTCSpeaker.overlayui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.htc.HTCSpeaker.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new user opens the app from the launcher with no permission granted and answers the
 * app's permission request.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private Host mHost;

    @Before
    public void setUp() throws Exception {
        // Unlike the other tests, there is no grantPermissions() here, so the app has to ask.
        mHost = new Host(System.out).layLanguageData();
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void grantingRelaunchesTheAssistant() {
        // The answer is set before start so that it is ready when the request appears; the
        // launched activity is kept to compare with the one that ends up speaking.
        Activity first = mHost.answerPermissions(Host.Answer.GRANT).start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> !mHost.spoken().isEmpty(), 20000));
        assertEquals("Please wait. Say a command after the tone", mHost.spoken().get(0));
        assertTrue(mHost.current() instanceof HtcSpeakerShowActivity);
        // The speaking activity must be a new instance, which shows that granting relaunched the
        // assistant rather than resuming the first activity.
        assertNotSame(first, mHost.current());
    }

    @Test
    public void refusingForGoodShowsTheLandingPageWhoseButtonOpensTheAppSettings() {
        mHost.answerPermissions(Host.Answer.NEVER).start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.current() instanceof PermissionLandingPageActivity, 5000));
        assertTrue(mHost.screenText(), mHost.screenText().contains("Microphone: to hear your commands"));
        mHost.tap("Open settings");
        Intent settings = mHost.lastOutside(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings intent must name this app's package as its data URI.
        assertEquals("package:com.htc.HTCSpeaker", settings.getDataString());
        // The app finishes once it has handed the user over to settings.
        assertTrue(mHost.runUntil(() -> mHost.current() == null, 1000));
        // No permission status broadcast may go out after a refusal, and nothing may be spoken.
        for (Intent sent : shadowOf(mHost.app).getBroadcastIntents()) {
            assertFalse("no status for the speak UI", "com.htc.HTCSpeaker.SEND_PERMISSION_STATUS".equals(sent.getAction()));
        }
        assertTrue(mHost.spoken().isEmpty());
    }
}
