package com.baidu.voicerecognition.android;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an outside cloud speech SDK, which can't be had: each session is handed to the
 * platform's android.speech.SpeechRecognizer (made and driven on the main thread), and its events
 * come back through VoiceClientStatusChangeListener with the SDK's status and error codes. The
 * API keys are not used.
 */
public class VoiceRecognitionClient {
	private static final String TAG = "VoiceRecognitionClient";

	static final int STATUS_START_RECORDING = 0;
	static final int STATUS_FINISH = 5;
	static final int STATUS_UPDATE_RESULTS = 10;
	static final int STATUS_AUDIO_DATA = 11;
	static final int STATUS_USER_CANCELED = 61440;

	/** startVoiceRecognition(): no recognition service on this device. */
	static final int START_NO_SERVICE = 1;

	private static VoiceRecognitionClient sInstance;

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private SpeechRecognizer mRecognizer;
	private VoiceClientStatusChangeListener mListener;
	private volatile float mRmsdB = -2f;

	/** Receives the session's events. */
	public interface VoiceClientStatusChangeListener {
		void onClientStatusChange(int status, Object obj);

		/** errorType is the class (upper bits) of errorCode. */
		void onError(int errorType, int errorCode);

		void onNetworkStatusChange(int status, Object obj);
	}

	private VoiceRecognitionClient(Context context) {
		mContext = context;
	}

	public static synchronized VoiceRecognitionClient getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VoiceRecognitionClient(context.getApplicationContext());
		}
		return sInstance;
	}

	public void setTokenApis(String apiKey, String secretKey) {
		Log.d(TAG, "setTokenApis: keys are not needed by the platform recognizer");
	}

	/** Returns 0 when the session starts, START_NO_SERVICE without a recognition service. */
	public int startVoiceRecognition(final VoiceClientStatusChangeListener listener,
			final VoiceRecognitionConfig config) {
		if (!SpeechRecognizer.isRecognitionAvailable(mContext)) {
			Log.e(TAG, "no recognition service");
			return START_NO_SERVICE;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				release();
				mListener = listener;
				mRmsdB = -2f;
				mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
				mRecognizer.setRecognitionListener(new Bridge(listener, config));
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
				if (config.mLanguage != null) {
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, config.mLanguage);
				}
				mRecognizer.startListening(intent);
			}
		});
		return 0;
	}

	/** The user has finished speaking: the result follows as status 5. */
	public void speakFinish() {
		onMain(new Runnable() {
			@Override
			public void run() {
				if (mRecognizer != null) {
					mRecognizer.stopListening();
				}
			}
		});
	}

	/** Cancels a running session, which reports status 61440; without one it does nothing. */
	public void stopVoiceRecognition() {
		onMain(new Runnable() {
			@Override
			public void run() {
				VoiceClientStatusChangeListener listener = mListener;
				if (mRecognizer != null) {
					release();
					listener.onClientStatusChange(STATUS_USER_CANCELED, null);
				}
			}
		});
	}

	/** The input level as a power value: 10 * 10^(dB / 10) of the recognizer's last RMS dB. */
	public long getCurrentDBLevelMeter() {
		return Math.round(10.0 * Math.pow(10.0, mRmsdB / 10.0));
	}

	private void release() {
		if (mRecognizer != null) {
			mRecognizer.setRecognitionListener(null);
			mRecognizer.cancel();
			mRecognizer.destroy();
			mRecognizer = null;
		}
		mListener = null;
	}

	private void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mMainHandler.post(r);
		}
	}

	private void play(int rawId) {
		if (rawId == 0) {
			return;
		}
		MediaPlayer player = MediaPlayer.create(mContext, rawId);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}

	/** The SDK's error code for a SpeechRecognizer error; others pass unchanged. */
	static int toSdkError(int error) {
		switch (error) {
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			return 131074;
		case SpeechRecognizer.ERROR_NO_MATCH:
			return 131075;
		case SpeechRecognizer.ERROR_AUDIO:
			return 196609;
		case SpeechRecognizer.ERROR_NETWORK:
			return 262145;
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			return 262146;
		case SpeechRecognizer.ERROR_SERVER:
			return 339969;
		case SpeechRecognizer.ERROR_SERVER_DISCONNECTED:
			return 339971;
		case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
			return 339972;
		case SpeechRecognizer.ERROR_TOO_MANY_REQUESTS:
			return 339973;
		default:
			return error;
		}
	}

	/** Turns the platform recognizer's events into the SDK's statuses. */
	private class Bridge implements RecognitionListener {
		private final VoiceClientStatusChangeListener mClient;
		private final VoiceRecognitionConfig mConfig;

		Bridge(VoiceClientStatusChangeListener client, VoiceRecognitionConfig config) {
			mClient = client;
			mConfig = config;
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
			play(mConfig.mBeginSound);
			mClient.onClientStatusChange(STATUS_START_RECORDING, null);
		}

		@Override
		public void onBeginningOfSpeech() {
		}

		@Override
		public void onRmsChanged(float rmsdB) {
			if (mConfig.mVoicePower) {
				mRmsdB = rmsdB;
			}
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			mClient.onClientStatusChange(STATUS_AUDIO_DATA, buffer);
		}

		@Override
		public void onEndOfSpeech() {
			play(mConfig.mEndSound);
		}

		@Override
		public void onError(int error) {
			release();
			int code = toSdkError(error);
			mClient.onError(code & 0xFFFF0000, code);
		}

		@Override
		public void onResults(Bundle results) {
			release();
			mClient.onClientStatusChange(STATUS_FINISH, toResults(results));
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
			mClient.onClientStatusChange(STATUS_UPDATE_RESULTS, toResults(partialResults));
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}

		/**
		 * Input mode: one segment holding every alternative as a Candidate, best first. Other
		 * modes: the alternatives as strings.
		 */
		private Object toResults(Bundle bundle) {
			ArrayList<String> words = bundle == null ? null
					: bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			if (words == null) {
				words = new ArrayList<String>();
			}
			if (mConfig.mProp != VoiceRecognitionConfig.PROP_INPUT) {
				return words;
			}
			List<Candidate> segment = new ArrayList<Candidate>();
			for (String word : words) {
				segment.add(new Candidate(word));
			}
			List<List<Candidate>> segments = new ArrayList<List<Candidate>>();
			if (!segment.isEmpty()) {
				segments.add(segment);
			}
			return segments;
		}
	}
}
