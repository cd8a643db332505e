package com.prilaren.clistenerproutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prilaren.clistenerproutility.CListenerPro.OnRecognitionListener;
import com.prilaren.clistenerproutility.CListenerPro.ResultInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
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
 * libraries: the microphone gives speech made with espeak-ng (another rate than the engine's own
 * rendering), paced like a real one, then silence.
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
		assertEquals(0, mEngine.create(CListenerPro.VSR_LANG_ENGLISH_USA, 16000));
	}

	@After
	public void tearDown() {
		mEngine.destroy();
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
		assertEquals(4, r.nActionCommandId);
		assertEquals("nine;zero;seven;five", r.sDigit);
	}

	@Test
	public void silenceEndsWithoutUtterance() throws Exception {
		mEngine.addSingleCommand("help", 9);
		assertEquals(CListenerPro.CListenerPro_ERR_No_Uttr_Start, recognize(null, 2000));
		assertEquals(0, mEngine.getNBestResult(new ResultInfo[5]));
	}

	/**
	 * Speaks text (null: silence only) into the microphone and recognizes it; returns the code
	 * the recognition ended with.
	 */
	private int recognize(String text, int maxMs) throws Exception {
		ShadowAudioRecord.setSource(new Microphone(text == null ? new short[0] : speak(text)));
		final int[] code = {Integer.MIN_VALUE};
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
		assertTrue(end.await(30, TimeUnit.SECONDS));
		return code[0];
	}

	private ResultInfo best() {
		ResultInfo[] results = new ResultInfo[5];
		assertTrue(mEngine.getNBestResult(results) > 0);
		return results[0];
	}

	private static short[] speak(String text) throws Exception {
		File wav = File.createTempFile("utterance", ".wav");
		try {
			Process p = new ProcessBuilder("espeak-ng", "-v", "en-us", "-s", "150", "-w", wav.getPath(), text)
					.inheritIO().start();
			assertEquals(0, p.waitFor());
			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(MIC_RATE, b.getInt(24));
			short[] pcm = new short[(b.capacity() - 44) / 2];
			b.position(44);
			b.asShortBuffer().get(pcm);
			return pcm;
		} finally {
			wav.delete();
		}
	}

	/**
	 * 300 ms of silence, the clip, then silence, delivered no faster than real time.
	 */
	private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private final short[] mClip;
		private final int mLead = MIC_RATE * 3 / 10;
		private long mSamples = 0;
		private long mStart = 0;

		Microphone(short[] clip) {
			mClip = clip;
		}

		@Override
		public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
			if (mStart == 0) {
				mStart = System.nanoTime();
			}
			for (int i = 0; i < size; i++, mSamples++) {
				long k = mSamples - mLead;
				buf[offset + i] = k >= 0 && k < mClip.length ? mClip[(int) k] : 0;
			}
			long due = mStart + mSamples * 1000000000L / MIC_RATE - System.nanoTime();
			if (due > 0) {
				try {
					Thread.sleep(due / 1000000, (int) (due % 1000000));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return size;
		}
	}
}
