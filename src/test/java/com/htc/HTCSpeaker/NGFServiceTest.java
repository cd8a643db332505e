package com.htc.HTCSpeaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.htc.HTCSpeaker.host.Microphone;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The engine service bound through its own intent, as the UI service binds it: engine set-up,
 * a spoken command turned into a search result, spoken prompts, a spoken pick from a list.
 */
@RunWith(RobolectricTestRunner.class)
public class NGFServiceTest {
    private final Microphone mMic = new Microphone();
    private final List<String> mEvents = new ArrayList<String>();
    private final List<SearchResult> mResults = new ArrayList<SearchResult>();
    private INGFService mService;

    @Before
    public void bind() throws Exception {
        mMic.install();
        Context app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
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
        runUntil(() -> mService != null);
        // The speech engine reports that it is ready, which Robolectric's TextToSpeech never does.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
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
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void spokenCommandBecomesTheEnginesSearchResult() throws Exception {
        mMic.say("help");
        mService.startReg();
        runUntil(() -> mEvents.contains("asr 3"));
        assertTrue(mEvents.toString(), mEvents.contains("result 1"));
        SearchResult result = mResults.get(0);
        assertEquals(9, result.getAction()[0]);

        mEvents.clear();
        mResults.clear();
        mMic.say("call 5 5 5 1 2 3 4");
        mService.startReg();
        runUntil(() -> mEvents.contains("asr 3"));
        result = mResults.get(0);
        assertEquals(1, result.getAction()[0]);
        assertEquals("5551234", result.getData()[0]);
        assertEquals(0, result.getCategory()[0]);
    }

    @Test
    public void silenceEndsInTheTimeoutState() throws Exception {
        mService.ttsWitchScenario("What do you want to do?", 0, 2000);
        runUntil(() -> mEvents.contains("asr 3"));
        assertTrue(mEvents.toString(), mEvents.indexOf("tts 0") < mEvents.indexOf("asr 1"));
        assertTrue(mEvents.contains("result " + SearchCompletedConstant.SEARCH_RESULT_TIMEOUT));
    }

    @Test
    public void speechGoesToTextToSpeechAndReportsItsStates() throws Exception {
        mService.playSpeech("Calling Mary");
        runUntil(() -> mEvents.contains("tts 0"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Calling Mary", shadowOf(tts).getLastSpokenText());
        assertTrue(mEvents.indexOf("tts 2") < mEvents.indexOf("tts 0"));
    }

    @Test
    public void pickFromListAnswersWithThePickedItem() throws Exception {
        mMic.say("Mary Ann Peterson");
        mService.pickFromList("Which one?", new String[] {"John Smith", "Mary Ann Peterson"}, 0);
        runUntil(() -> mEvents.contains("asr 3"));
        assertTrue(mEvents.toString(), mEvents.contains("result " + SearchCompletedConstant.SEARCH_RESULT_PICKLISK));
        assertArrayEquals(new String[] {"Mary Ann Peterson"}, new String[] {mResults.get(0).getData()[0]});
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
