package com.htc.HTCSpeaker.overlayui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.HTCSpeaker.host.Host;
import com.htc.lib1.cc.widget.ActionBarItemView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Help, check messages, web search, cancel and exit, each from the start of a session: spoken
 * commands, taps on the action bar and the quick tip, and what the system sends (screen off, a
 * ringing call).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private static final String YOU_CAN_SAY = "You can say one of these commands.";
    private static final String HELP_LIST = "Check messages";
    private static final String PHONE_TIP = "Say who to call after the tone.";
    private static final int CANCEL = 0;
    private static final int HELP = 1;
    private Host mHost;

    @Before
    public void setUp() throws Exception {
        mHost = new Host(System.out).grantPermissions().layLanguageData();
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void spokenHelpAndTheHelpItemShowTheHelpPageAndTheCarTipShowsOnce() throws Exception {
        // Past the first ten launches: neither help nor the prompt's hint comes by itself.
        mHost.app.getSharedPreferences("HtcSpeakerUiService", 0).edit().putInt("launchCount", 10).commit();
        mHost.mic.say("help");
        Activity activity = mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.spoken().contains(YOU_CAN_SAY), 20000));
        assertEquals("Please wait", mHost.spoken().get(0));
        assertTrue(mHost.runUntil(() -> mHost.screenText().contains(HELP_LIST), 2000));

        click(activity, HELP);
        assertTrue(mHost.runUntil(() -> !mHost.screenText().contains(HELP_LIST), 2000));
        click(activity, HELP);
        assertTrue(mHost.runUntil(() -> mHost.screenText().contains(HELP_LIST)
                && mHost.spoken().lastIndexOf(YOU_CAN_SAY) > mHost.spoken().indexOf(YOU_CAN_SAY), 5000));
        closeApp();

        // The car assistant's tip, once the user dismissed it, stays away on the next launch.
        mHost.start(new Intent(Intent.ACTION_VOICE_COMMAND));
        assertTrue(mHost.runUntil(() -> mHost.screenText().contains(PHONE_TIP), 5000));
        mHost.tap(PHONE_TIP);
        closeApp();
        int spoken = mHost.spoken().size();
        mHost.start(new Intent(Intent.ACTION_VOICE_COMMAND));
        assertTrue(mHost.runUntil(() -> mHost.screenText().contains(PHONE_TIP)
                || mHost.spoken().size() > spoken, 20000));
        assertFalse(mHost.screenText().contains(PHONE_TIP));
        assertEquals("Please wait", mHost.spoken().get(spoken));
    }

    @Test
    public void checkMessagesAndWebSearchStartTheirAppsAndExit() throws Exception {
        mHost.mic.say("check messages");
        startListening(mHost.launcherIntent());
        assertSessionEnds(5000);
        Intent messages = mHost.lastOutside("com.htc.mms.CHECK_NEW_MESSAGES");
        assertNotNull(mHost.outside().toString(), messages);
        assertEquals(7, messages.getIntExtra("ACTION", 0));

        mHost.mic.say("search the web");
        startListening(mHost.launcherIntent());
        assertSessionEnds(5000);
        Intent search = mHost.lastOutside("android.speech.action.WEB_SEARCH");
        assertNotNull(mHost.outside().toString(), search);
        assertEquals(20, search.getIntExtra("ACTION", 0));
    }

    @Test
    public void cancelExitScreenOffRingingCallAndCountdownEndTheSession() throws Exception {
        mHost.mic.say("exit");
        startListening(mHost.launcherIntent());
        assertSessionEnds(5000);

        mHost.mic.say("cancel");
        startListening(mHost.launcherIntent());
        assertSessionEnds(5000);

        click(startListening(mHost.launcherIntent()), CANCEL);
        assertSessionEnds(5000);

        startListening(mHost.launcherIntent());
        mHost.screenOff();
        assertSessionEnds(5000);

        startListening(new Intent("com.htc.HTCSpeaker.HtcSpeakLauncher").putExtra("LaunchBy", "LockScreen"));
        mHost.ring("5551234");
        assertSessionEnds(5000);

        // Silence: the launcher page's 10 s countdown runs out.
        int spoken = mHost.spoken().size();
        startListening(mHost.launcherIntent());
        assertFalse(mHost.runUntil(() -> mHost.current() == null, 8000));
        assertSessionEnds(5000);
        assertFalse(mHost.spoken().subList(spoken, mHost.spoken().size()).contains(YOU_CAN_SAY));
    }

    /** The system closes the app before the next launch; the microphone stays. */
    private void closeApp() {
        mHost.close();
        mHost.mic.install();
    }

    /** Starts a session and runs it until the app listens. */
    private Activity startListening(Intent intent) {
        int sessions = mHost.mic.sessions();
        Activity activity = mHost.start(intent);
        assertTrue(mHost.runUntil(() -> mHost.mic.sessions() > sessions, 20000));
        return activity;
    }

    /** The activity finishes, the UI service goes and lets the engine service go. */
    private void assertSessionEnds(long ms) {
        assertTrue(mHost.runUntil(() -> mHost.current() == null && mHost.services().isEmpty(), ms));
    }

    /** A click on an icon of the action bar: cancel at its start, help at its end. */
    private static void click(Activity activity, int item) {
        ViewGroup bar = (ViewGroup) activity.getActionBar().getCustomView();
        List<View> items = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionBarItemView) {
                items.add(bar.getChildAt(i));
            }
        }
        View icon = items.get(item);
        assertTrue(icon.isShown() && icon.isEnabled());
        icon.performClick();
    }
}
