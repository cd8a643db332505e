/*
 * Drives the assistant in a fresh Host, with permissions granted and language data laid, and
 * checks what it speaks and shows. Utterances are queued on the Host's microphone before launch.
 * Each recording session takes the next one, and a session with nothing queued hears silence. Each
 * test starts with setUp's Host and closes it in tearDown.
 */
package com.htc.HTCSpeaker.overlayui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.htc.HTCSpeaker.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening the assistant from the launcher and from the headset/car button, and what the app
 * does with speech it can't match and with silence.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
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
    public void launcherOpensTheAssistantWhichPromptsListensAndShowsHelp() throws Exception {
        // Queued before start, so the first recording session hears "help".
        mHost.mic.say("help");
        Activity activity = mHost.start(mHost.launcherIntent());
        assertTrue(activity instanceof HtcSpeakerShowActivity);
        SoundWaveView wave = activity.findViewById(R.id.soundWave);
        // A one-element array lets the lambda keep the loudest wave strength across polls.
        int[] loudest = {0};
        // The wave is sampled on every poll until two prompts have been spoken.
        assertTrue(mHost.runUntil(() -> {
            loudest[0] = Math.max(loudest[0], wave.getStrength());
            return mHost.spoken().size() >= 2;
        }, 30000));
        assertEquals("Please wait. Say a command after the tone", mHost.spoken().get(0));
        assertTrue(mHost.screenText(), mHost.screenText().contains("Help: what you can say"));
        assertTrue("the wave follows the voice", loudest[0] > 0);
        assertEquals("You can say one of these commands.", mHost.spoken().get(1));
    }

    @Test
    public void voiceCommandButtonOpensTheCarAssistantAfterItsTip() throws Exception {
        mHost.mic.say("help");
        Activity activity = mHost.start(new Intent(Intent.ACTION_VOICE_COMMAND));
        assertTrue(activity instanceof HtcSpeakerCarShowActivity);
        // The car activity shows its tip before anything is spoken.
        assertTrue(mHost.runUntil(() -> mHost.screenText().contains("Say who to call after the tone."), 10000));
        // A further 1000 ms with the tip untouched must bring no speech.
        mHost.run(1000);
        assertTrue("the service waits for the tip", mHost.spoken().isEmpty());
        // Tapping the tip lets the assistant go on to its prompt.
        mHost.tap("Say who to call after the tone.");
        assertTrue(mHost.runUntil(() -> mHost.spoken().contains("You can say one of these commands."), 30000));
        assertEquals("Please wait", mHost.spoken().get(0));
    }

    @Test
    public void unmatchedSpeechIsAskedAgainAndSilenceShowsHelp() throws Exception {
        // Only one clip is queued, so the retry's session hears silence, and silence brings the
        // help.
        mHost.mic.say("banana bread with butter");
        mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.spoken().size() >= 3, 30000));
        assertEquals("Please say it again.", mHost.spoken().get(1));
        assertEquals("You can say one of these commands.", mHost.spoken().get(2));
    }

    @Test
    public void twoCommandsAtOnceAreOfferedOneByOneUntilOneIsConfirmed() throws Exception {
        // Three sessions in order: the double command, then the answers to what is offered.
        mHost.mic.say("help call", "no", "yes");
        mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.spoken().contains("Who do you want to call?"), 40000));
        assertEquals("What do you want to do?", mHost.spoken().get(1));
        assertEquals("Do you want to make a call?", mHost.spoken().get(2));
        // The screen lists the call command as item 2.
        assertTrue(mHost.screenText(), mHost.screenText().contains("2. Call a name or number"));
    }
}
