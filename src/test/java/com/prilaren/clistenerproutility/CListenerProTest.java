/*
 * Drives the recognition engine end to end with spoken audio. Each test registers commands, then
 * calls recognize(), which installs a Microphone, speaks text into it and blocks until the
 * engine's end callback reports a result code. best() then reads the top entry of the N-best list,
 * which reflects the last finished recognition. setUp creates a fresh engine per test, and
 * tearDown destroys it and clears the recorder's audio source so no speech carries over between
 * tests.
 */
package com.prilaren.clistenerproutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.htc.HTCSpeaker.host.Microphone;
import com.prilaren.clistenerproutility.CListenerPro.OnRecognitionListener;
import com.prilaren.clistenerproutility.CListenerPro.ResultInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Spoken commands through CListenerPro, its recorder and recognition threads and the engine
 * libraries: the microphone gives speech made with espeak-ng (another voice and rate than the
 * engine's own rendering), paced like a real one, then silence.
 */
@RunWith(RobolectricTestRunner.class)
public class CListenerProTest {
	private static final int MIC_RATE = 22050;
	private CListenerPro mEngine;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		String dir = context.getFilesDir().getAbsolutePath();
		CListenerPro.setPath(context, dir, dir);
		mEngine = new CListenerPro();
		// create() must return 0 or every test fails here, before any commands are added.
		assertEquals(0, mEngine.create(CListenerPro.VSR_LANG_ENGLISH_USA, 16000));
	}

	@After
	public void tearDown() {
		mEngine.destroy();
		// Removes the audio source that recognize() installed, so the next test's microphone
		// starts empty.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recognizesTheSpokenCommandFromTheCurrentList() throws Exception {
		mEngine.addSingleCommand("help", 9);
		mEngine.addSingleCommand("navigate", 8);
		mEngine.addSingleCommand("check message", 7);
		assertEquals(0, recognize("navigate", 10000));
		assertEquals("navigate", best().sSingleCommand);
		assertEquals(8, best().nSingleCommandId);
		assertEquals(0, recognize("help", 10000));
		assertEquals("help", best().sSingleCommand);
		assertEquals(9, best().nSingleCommandId);

		// Replacing the list and re-adding "help" with id 19 proves results come from the current
		// list; a stale list would still report 9.
		mEngine.deleteAllSingleCommand();
		mEngine.addSingleCommand("help", 19);
		mEngine.addSingleCommand("cancel", 92);
		assertEquals(0, recognize("help", 10000));
		assertEquals(19, best().nSingleCommandId);
	}

	@Test
	public void recognizesADialledNumber() throws Exception {
		mEngine.addSingleCommand("help", 9);
		mEngine.enableDigit(new String[] {"call", "dial"}, new int[] {3, 4},
				CListenerPro.EDigitRecognitionOrder.AUTO_SET_BY_LANGUAGE);
		assertEquals(0, recognize("dial 9 0 7 5", 10000));
		ResultInfo r = best();
		assertEquals(CListenerPro.CListenerPro_COMMAND_SET_DIGIT, r.nCommandSetId);
		assertEquals("dial", r.sActionCommand);
		// The ids pair with the action words by index, so "dial" at index 1 gets id 4.
		assertEquals(4, r.nActionCommandId);
		// Digits come back as words joined by semicolons: "dial 9 0 7 5" gives
		// "nine;zero;seven;five".
		assertEquals("nine;zero;seven;five", r.sDigit);
	}

	@Test
	public void silenceEndsWithoutUtterance() throws Exception {
		mEngine.addSingleCommand("help", 9);
		// Only silence is fed for 2000 ms, so the engine ends with no utterance start and leaves
		// no N-best entries.
		assertEquals(CListenerPro.CListenerPro_ERR_No_Uttr_Start, recognize(null, 2000));
		assertEquals(0, mEngine.getNBestResult(new ResultInfo[5]));
	}

	/**
	 * Speaks text (null: silence only) into the microphone and recognizes it; returns the code
	 * the recognition ended with.
	 */
	private int recognize(String text, int maxMs) throws Exception {
		Microphone mic = new Microphone().install();
		if (text != null) {
			mic.say(text);
		}
		// A one-element array lets the callback hand the code back; MIN_VALUE marks "not yet
		// reported".
		final int[] code = {Integer.MIN_VALUE};
		// The end callback can arrive on another thread, so the latch makes this method wait for
		// it.
		final CountDownLatch end = new CountDownLatch(1);
		OnRecognitionListener listener = new OnRecognitionListener() {
			public void onRecognitionStart(CListenerPro c) {}
			public void onRecordEnd(CListenerPro c) {}
			public void onVolumeChange(CListenerPro c, int volume) {}
			public void onRecognitionEnd(CListenerPro c, int result) {
				code[0] = result;
				end.countDown();
			}
		};
		assertEquals(0, mEngine.startRecognition(1, maxMs, listener, MIC_RATE));
		// Fails the test if recognition never reports an end within 30 seconds instead of hanging.
		assertTrue(end.await(30, TimeUnit.SECONDS));
		return code[0];
	}

	private ResultInfo best() {
		ResultInfo[] results = new ResultInfo[5];
		// getNBestResult returns how many entries it filled; at least one is required before
		// reading the first, best one.
		assertTrue(mEngine.getNBestResult(results) > 0);
		return results[0];
	}
}
