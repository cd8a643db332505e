/*
 * Binds the app's engine service the way a client would, then checks four flows: a spoken command
 * turned into a search result, a session that hears nothing ending in the timeout state, a text
 * spoken through text-to-speech, and a spoken pick from a list. Every callback is recorded as a
 * "kind status" string, such as "asr 3", in arrival order. Order checks compare positions in that
 * list. Each test waits for ASR status 3 before it reads results, so the result callback must
 * arrive no later than that status.
 */
package com.htc.HTCSpeaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.htc.HTCSpeaker.host.Host;


import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine service bound through its own intent, as the UI service binds it: engine set-up,
 * a spoken command turned into a search result, spoken prompts, a spoken pick from a list.
 */
@RunWith(RobolectricTestRunner.class)
public class NGFServiceTest {
    /**
     * Built with null, where Start passes System.out.
     */
    private final Host mHost = new Host(null);
    /**
     * The tests compare indexOf positions in this list to check the order of notifications.
     */
    private final List<String> mEvents = new ArrayList<String>();
    /**
     * The tests read index 0, the first result of the session.
     */
    private final List<SearchResult> mResults = new ArrayList<SearchResult>();
    /**
     * Stays null until the connection callback runs.
     */
    private INGFService mService;

    @Before
    public void bind() throws Exception {
        Context app = mHost.app;
        // setPackage limits the implicit intent to the app's own package, so it resolves to the
        // app's service.
        Intent intent = new Intent("com.htc.HTCSpeaker.NGFService").setPackage(app.getPackageName());
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = INGFService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection arrives asynchronously, so nothing can be registered before mService is
        // set.
        runUntil(() -> mService != null);
        // The callbacks are registered before initalizeEngine, so the "engine 0" status cannot be
        // missed.
        mService.regSearchCompletedCallback(new INGFSearchResultCallback.Stub() {
            public void onEngineStatusNotification(int status) {
                mEvents.add("engine " + status);
            }

            public void onAsrStatusNotification(int status) {
                mEvents.add("asr " + status);
            }

            public void onSearchCompleted(int state, SearchResult result) {
                mEvents.add("result " + state);
                mResults.add(result);
            }
        });
        mService.regSpeechRespStateCallback(new ISpeechRespStateCallback.Stub() {
            public void onTTSStatusNotification(int state) {
                mEvents.add("tts " + state);
            }

            public void onTTSAudioStreamTypeChanged(int type) {
            }
        });
        mService.initalizeEngine(0);
        runUntil(() -> mEvents.contains("engine 0"));
        assertTrue(mService.isEngineInitalized());
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void spokenCommandBecomesTheEnginesSearchResult() throws Exception {
        // The phrase is queued before startReg, so the session that starts hears it.
        mHost.mic.say("help");
        mService.startReg();
        runUntil(() -> mEvents.contains("asr 3"));
        assertTrue(mEvents.toString(), mEvents.contains("result 1"));
        SearchResult result = mResults.get(0);
        assertEquals(9, result.getAction()[0]);

        // Without clearing, the wait below would end at once on the first session's "asr 3", and
        // index 0 would still be the help result.
        mEvents.clear();
        mResults.clear();
        mHost.mic.say("call 5 5 5 1 2 3 4");
        mService.startReg();
        runUntil(() -> mEvents.contains("asr 3"));
        result = mResults.get(0);
        assertEquals(1, result.getAction()[0]);
        // The digits, spoken one by one, are expected back joined into one string.
        assertEquals("5551234", result.getData()[0]);
        assertEquals(0, result.getCategory()[0]);
    }

    @Test
    public void silenceEndsInTheTimeoutState() throws Exception {
        // No phrase is queued on mHost.mic, so the session after the prompt gets no speech.
        mService.ttsWitchScenario("What do you want to do?", 0, 2000);
        runUntil(() -> mEvents.contains("asr 3"));
        // The listening status 1 must come only after the prompt's TTS state 0.
        assertTrue(mEvents.toString(), mEvents.indexOf("tts 0") < mEvents.indexOf("asr 1"));
        assertTrue(mEvents.contains("result " + SearchCompletedConstant.SEARCH_RESULT_TIMEOUT));
    }

    @Test
    public void speechGoesToTextToSpeechAndReportsItsStates() throws Exception {
        mService.playSpeech("Calling Mary");
        runUntil(() -> mEvents.contains("tts 0"));
        // mHost.spoken() lists each text handed to text-to-speech.
        assertEquals("[Calling Mary]", mHost.spoken().toString());
        assertTrue(mEvents.indexOf("tts 2") < mEvents.indexOf("tts 0"));
    }

    @Test
    public void pickFromListAnswersWithThePickedItem() throws Exception {
        mHost.mic.say("Mary Ann Peterson");
        mService.pickFromList("Which one?", new String[] {"John Smith", "Mary Ann Peterson"}, 0);
        runUntil(() -> mEvents.contains("asr 3"));
        assertTrue(mEvents.toString(), mEvents.contains("result " + SearchCompletedConstant.SEARCH_RESULT_PICKLISK));
        // Comparing the one-element arrays is the same as comparing the picked name with data[0].
        assertArrayEquals(new String[] {"Mary Ann Peterson"}, new String[] {mResults.get(0).getData()[0]});
    }

    private void runUntil(BooleanSupplier done) {
        // The test fails with "timed out" when mHost.runUntil returns false, that is, when done is
        // not true within 30000 ms.
        assertTrue("timed out", mHost.runUntil(done, 30000));
    }
}
