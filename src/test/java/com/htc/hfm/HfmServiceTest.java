/*
 * These tests bind HfmService through HfmClient as several made-up apps and follow each job from
 * the app's call to the callback it gets back. The jobs covered are priority queueing of
 * reservations, with timeout, cancel and release; speaking mixed speech types; picks with retry,
 * failure and abort; interruption by a phone reservation or a voice-command broadcast; aborts from
 * user actions; switching HFM off; wake-up command picks; and the HMS binder. Speech is queued on
 * Host's microphone before each pick, and every test gets a fresh Host.
 */
package com.htc.hfm;

import static com.htc.hfm.HfmClient.speech;
import static com.htc.hfm.HfmClient.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;

import com.htc.HTCSpeaker.host.Host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

/**
 * The hands-free service as other apps use it, through HfmClient: each job from the app's call to
 * the callback it gets, on speech made for it.
 */
@RunWith(RobolectricTestRunner.class)
public class HfmServiceTest {
    /**
     * These names are the pick list for every select call in this class.
     */
    private static final String[] NAMES = {"John Smith", "Mary Ann Peterson"};
    private Host mHost;

    @Before
    public void setUp() throws Exception {
        mHost = new Host(null).grantPermissions().layLanguageData();
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void reservationsQueueByPriorityTimeOutAndAreReleased() throws Exception {
        HfmClient radio = connected("com.example.radio");
        // The session id is the app name plus ".1".
        assertEquals("com.example.radio.1", radio.session);
        // The synchronous result of reserveService and the later callback status are checked
        // separately.
        assertEquals(3, radio.reserve(0, HfmService.PRIORITY_LEVEL_5));
        radio.await("onReserveServiceComplete 1");
        HfmClient mms = connected("com.android.mms");
        HfmClient music = connected("com.example.music");
        HfmClient nav = connected("com.example.nav");
        mms.reserve(0, HfmService.PRIORITY_LEVEL_3);
        music.reserve(0, HfmService.PRIORITY_LEVEL_2);
        nav.reserve(300, HfmService.PRIORITY_LEVEL_6);
        // Reserving twice from the same session gets -11 as the callback for the second call.
        nav.reserve(300, HfmService.PRIORITY_LEVEL_6);
        nav.await("onReserveServiceComplete -11");
        // While radio holds the service, the waiting mms gets status 2.
        assertEquals("onReserveServiceComplete 2", mms.await("onReserveServiceComplete"));
        // Cancelling removes mms from the queue, so at 664 it still has never been granted the
        // service.
        assertEquals(0, mms.service.cancelReservation(mms.session));

        radio.service.releaseService(radio.session);
        // On release, nav at level 6 is granted before music at level 2, so the higher level
        // number wins here.
        nav.await("onReserveServiceComplete 1");
        assertNull(music.find("onReserveServiceComplete 1"));
        // After 800 ms of holding, resetTimeout restarts nav's countdown; onTimeout must then come
        // at least 1300 ms after the reset.
        mHost.run(800);
        nav.service.resetTimeout(nav.session);
        long reset = SystemClock.uptimeMillis();
        nav.await("onTimeout");
        assertTrue(SystemClock.uptimeMillis() - reset >= 1300);
        // Nav's timeout frees the service for music, the only app still queued.
        music.await("onReserveServiceComplete 1");
        assertNull(mms.find("onReserveServiceComplete 1"));

        radio.service.disconnect(radio.session);
        mHost.run(100);
        // A disconnected session can no longer reserve and gets -6.
        assertEquals(-6, radio.reserve(0, HfmService.PRIORITY_LEVEL_5));
    }

    @Test
    public void speakPlaysTextResourceCannedAndAudioSpeeches() throws Exception {
        HfmClient radio = reserved("com.example.radio", HfmService.PRIORITY_LEVEL_5);
        int[] played = new int[1];
        // The listener adds up the PCM bytes written to any AudioTrack, so only the 702 audio
        // speech counts: 3200 bytes in, 3200 played.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> played[0] += pcm.length);
        Speech resource = Speech.createSpeechFromTextResource(R.string.hfm_finding_station);
        // The text-resource speech is converted against the app context on the caller's side
        // before it is passed to speak.
        resource.convert(mHost.app);
        radio.service.speak(radio.session, new Speech[] {texts("Jazz FM")[0], resource,
                speech(704, null, "station_was_saved_as_a_preset", 0, null),
                speech(702, null, null, 802, new byte[3200])}, false);
        radio.await("onSpeakComplete 0");
        // Three speeches are spoken as text; the raw audio shows up only in the played byte count.
        assertEquals("[Jazz FM, Finding the station., Station was saved as a preset.]",
                mHost.spoken().toString());
        assertEquals(3200, played[0]);
    }

    @Test
    public void selectPicksTheSpokenCommandAsksAgainAndEndsOnTimeoutOrAbort() throws Exception {
        HfmClient phone = reserved("com.android.phone", HfmService.PRIORITY_LEVEL_1);
        Speech[] who = texts("Who do you want to call?");
        mHost.mic.say("Mary Ann Peterson");
        phone.service.selectCommand(phone.session, who, texts(NAMES), false);
        assertEquals("onSelectCommandComplete 0 Mary Ann Peterson", phone.await("onSelectCommandComplete"));

        phone.events.clear();
        // Confidence 100 rejects both "John Smith" answers. The service asks once more and then
        // gives up with -51, so two answers are queued.
        phone.service.setConfidenceLevel(phone.session, 100);
        mHost.mic.say("John Smith", "John Smith");
        phone.service.selectCommand(phone.session, who, texts(NAMES), false);
        assertEquals("onSelectCommandComplete -51 null", phone.await("onSelectCommandComplete"));
        assertEquals(1, Collections.frequency(mHost.spoken(), "Sorry, please choose one again."));

        phone.events.clear();
        // With retry off, one rejected answer gives -51 straight away; the retry prompt count
        // stays at 1 from the round before.
        phone.service.setDefaultRetryEnabled(phone.session, false);
        mHost.mic.say("John Smith");
        phone.service.selectCommand(phone.session, who, texts(NAMES), false);
        assertEquals("onSelectCommandComplete -51 null", phone.await("onSelectCommandComplete"));
        assertEquals(1, Collections.frequency(mHost.spoken(), "Sorry, please choose one again."));

        phone.events.clear();
        // With no answer queued, this pick ends with -52.
        phone.service.selectCommand(phone.session, who, texts(NAMES), false);
        assertEquals("onSelectCommandComplete -52 null", phone.await("onSelectCommandComplete"));

        phone.events.clear();
        selectAndListen(phone);
        // Aborting a pick that is listening gives onAbortComplete 0 and no select callback at all.
        phone.service.abort(phone.session);
        assertEquals("onAbortComplete 0", phone.await("onAbortComplete"));
        assertNull(phone.find("onSelectCommandComplete"));
    }

    @Test
    public void thePhoneAndVoiceCommandsInterruptAndTheUserAborts() throws Exception {
        HfmClient radio = reserved("com.example.radio", HfmService.PRIORITY_LEVEL_5);
        selectAndListen(radio);
        HfmClient phone = connected("com.android.phone");
        // A phone reservation at level 1 is granted at once while radio is listening, and radio
        // gets onInterrupt.
        phone.reserve(0, HfmService.PRIORITY_LEVEL_1);
        phone.await("onReserveServiceComplete 1");
        radio.await("onInterrupt");
        phone.service.releaseService(phone.session);

        radio.events.clear();
        radio.reserve(0, HfmService.PRIORITY_LEVEL_5);
        radio.await("onReserveServiceComplete 1");
        // The screen-off and locked state set here stays in place for every user abort in the
        // loop.
        shadowOf((PowerManager) mHost.app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        shadowOf((KeyguardManager) mHost.app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        List<Runnable> userAborts = new ArrayList<Runnable>();
        userAborts.add(() -> mHost.app.sendBroadcast(
                new Intent("com.htc.action.POWERKEY_EVENT").putExtra("Action_Down", false)));
        userAborts.add(() -> mHost.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT)));
        userAborts.add(() -> mHost.app.sendBroadcast(
                new Intent("com.htc.lockscreen.volumekey").putExtra("keyCode", 24)));
        // This takes the focus listener from the service's last audio focus request and reports a
        // loss to it.
        userAborts.add(() -> shadowOf((AudioManager) mHost.app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS));
        userAborts.add(() -> mHost.app.sendBroadcast(new Intent("com.htc.hfm.ACTION_ABORT")));
        for (Runnable userAbort : userAborts) {
            // Events are cleared each round so that await sees this round's abort and not the
            // previous one. Each user action must give status 4, unlike the app's own abort at
            // 716.
            radio.events.clear();
            selectAndListen(radio);
            userAbort.run();
            assertEquals("onAbortComplete 4", radio.await("onAbortComplete"));
        }

        radio.events.clear();
        // A voice-command session starting interrupts radio, which still holds its reservation.
        mHost.app.sendBroadcast(new Intent("com.ixnotec.vsuite.intent.action.VC_SESSION_STARTING"));
        radio.await("onInterrupt");
    }

    @Test
    public void hfmOffShutsEverySessionDown() throws Exception {
        HfmClient radio = reserved("com.example.radio", HfmService.PRIORITY_LEVEL_5);
        HfmClient mms = connected("com.android.mms");
        mms.reserve(0, HfmService.PRIORITY_LEVEL_3);
        mms.await("onReserveServiceComplete 2");
        // Value 2 broadcasts no driver mode, 1 broadcasts "on", and 0 broadcasts "off". Going to
        // off while radio listens shuts down both the holder and the queued mms.
        assertNull(setting(2));
        assertEquals("on", setting(1));
        selectAndListen(radio);
        assertEquals("off", setting(0));
        radio.await("onHfmShutdown");
        mms.await("onHfmShutdown");
        assertEquals(-6, radio.reserve(0, HfmService.PRIORITY_LEVEL_5));
    }

    @Test
    public void wakeupCommandPickAnswersWithTheSpokenCommand() throws Exception {
        HfmClient radio = reserved("com.example.radio", HfmService.PRIORITY_LEVEL_5);
        mHost.mic.say("next station");
        // The spoken "next station" is answered with the list's own text, "Next station".
        radio.service.selectWakeupCommand(radio.session, texts("Play music", "Next station"));
        assertEquals("onSelectCommandComplete 0 Next station", radio.await("onSelectCommandComplete"));
    }

    @Test
    public void theHmsBinderRunsTheSameSessionWithoutTheVersionCheck() throws Exception {
        HfmClient radio = HfmClient.bind(mHost, "com.example.radio", true, null);
        radio.connect();
        // Turning off the version check goes through the HMS interface; the test confirms it by
        // finding NGFService's log line.
        radio.hms.setCheckVersionEnabled(radio.session, false);
        mHost.mic.say("jazz");
        assertEquals("onSelectCommandComplete 0 Jazz", radio.plainSession("Which station?", "News", "Jazz"));
        assertTrue(ShadowLog.getLogsForTag("NGFService").stream()
                .anyMatch(log -> log.msg.equals("setCheckVersionEnabled: false")));
        mHost.run(100);
        // plainSession has disconnected the session, so reserving again gets -6.
        assertEquals(-6, radio.reserve(0, HfmService.PRIORITY_LEVEL_5));
    }

    private HfmClient connected(String name) throws Exception {
        HfmClient client = HfmClient.bind(mHost, name, false, null);
        client.connect();
        return client;
    }

    private HfmClient reserved(String name, int priority) throws Exception {
        HfmClient client = connected(name);
        client.reserve(0, priority);
        client.await("onReserveServiceComplete 1");
        return client;
    }

    /** A pick the user has not answered yet: the service is listening. */
    private void selectAndListen(HfmClient client) throws Exception {
        // The microphone's session count is read first, so the wait ends only once this pick
        // starts listening.
        int sessions = mHost.mic.sessions();
        client.service.selectCommand(client.session, texts("Which one?"), texts(NAMES), false);
        assertTrue(mHost.runUntil(() -> mHost.mic.sessions() > sessions, 10000));
    }

    /** The setting switched by the settings app; returns the driver mode the service broadcast. */
    private String setting(int value) {
        // Old broadcasts are cleared so that only this change's SETTINGS_SET intents are read. The
        // last one wins, and the result is null if none was sent.
        shadowOf(mHost.app).clearBroadcastIntents();
        mHost.app.startService(new Intent("com.htc.speak.hfm_change").setPackage(mHost.app.getPackageName())
                .putExtra("EXTRA_HFM_VALUE", value));
        mHost.run(300);
        String mode = null;
        for (Intent sent : shadowOf(mHost.app).getBroadcastIntents()) {
            if ("com.ixnotec.android.intent.action.SETTINGS_SET".equals(sent.getAction())) {
                mode = sent.getStringExtra("com.ixnotec.android.intent.extra.DRIVER_MODE");
            }
        }
        return mode;
    }
}
