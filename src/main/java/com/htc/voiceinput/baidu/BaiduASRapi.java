/*
 * Wraps a speech recognition client: it configures and starts a recognition session, polls the
 * input volume while the session runs, and turns the client's status changes into calls on a
 * RecognitionCallback. startEngine builds the config and hands the inner listener to the client.
 * That listener then drives onStart, onUpdate, onFinish, onCancel and onError. Meanwhile a
 * self-reposting Runnable on the shared Handler reports volume every 100 ms, from session start
 * until finish, cancel, error or stopEngine removes it. With NLU enabled the final result is
 * parsed from JSON into a merged array; otherwise the recognized words are joined into plain text.
 */
package com.htc.voiceinput.baidu;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.voicerecognition.android.Candidate;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;
import com.htc.HTCSpeaker.overlayui.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduASRapi {
	VoiceRecognitionClient mASREngine;
	RecognitionCallback mCallback;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds this object,
	 * and volume polling runs on that thread.
	 */
	Handler mHandler;
	private boolean mEnableNLU;
	private boolean mEnableSound;
	/**
	 * Default sample rate for the config; startEngine lowers it for a single session without
	 * changing this field.
	 */
	private int mBoudrate;
	private MyVoiceRecogListener mListener;
	private AudioManager mAudioMgr;

	/**
	 * Base class with empty methods, so callers override only the events they need.
	 */
	public static class RecognitionCallback {
		public void onStart() {}
		public void onCancel() {}
		public void onError(int bErr) {}
		public void onFinish(String result) {}
		public void onUpdate(String partialResult) {}
		public void onVolumeUpdate(long mV) {}
	} 
	
	public BaiduASRapi(Context ctx, RecognitionCallback baiduCallback, boolean enableNLU) {
		mListener = new MyVoiceRecogListener();
		mASREngine = VoiceRecognitionClient.getInstance(ctx);
		mASREngine.setTokenApis("YOUR_API_KEY", "YOUR_SECRET_KEY");
		mCallback = baiduCallback;
		mEnableNLU = enableNLU;
		mHandler = new Handler();
		mEnableSound = true;
		mBoudrate = 16000;
		
		Log.d("BaiduASRapi", "NLU=" + mEnableNLU + ", Sound=" + mEnableSound + ", Rate=" + mBoudrate); 
		
		mAudioMgr = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Maps a locale string to a language code by substring, checking the cases in order. For
	 * example zh_CN gives cmn-Hans-CN and en_US gives en-GB, while null or an unmatched locale
	 * gives null.
	 */
	public String getBaiduLangaugeCode(String localeToString) {
		String Language = null;
		Log.d("BaiduASRapi", "getBaiduLangaugeCode: "+localeToString);
		if ( localeToString == null ) {
			Log.d("BaiduASRapi", "localeToString is null ");
		} else if ( localeToString.contains("_CN") ) {
			Language = "cmn-Hans-CN";
		} else if  ( localeToString.contains("_HK") )  {
			Language = "yue-Hans-CN";
		} else if  ( localeToString.contains("en_") )  {
			Language = "en-GB";
		}
		return Language;
	}

	/**
	 * Returns the client's start code, which is 0 on success as the log below shows. Language must
	 * be non-null because compareTo is called on it.
	 */
	public int startEngine(String Language) {
		Log.d("BaiduASRapi", "startEngine");
		VoiceRecognitionConfig config = new VoiceRecognitionConfig();
		// The NLU path uses a different property value and turns NLU on, which makes status 5
		// deliver JSON that getNLUResult handles.
		if ( mEnableNLU ) {
			config.setProp(10005);
			config.enableNLU();
		} else {
			config.setProp(20000);
		}
		
		// fall back to Mandarin for unsupported languages
		if  (Language.compareTo("cmn-Hans-CN") != 0 
				&& Language.compareTo("yue-Hans-CN") != 0 
				&& Language.compareTo("sichuan-Hans-CN") != 0 
				&& Language.compareTo("en-GB") != 0 ) {
			Language = "cmn-Hans-CN";
		}
		
		config.setLanguage(Language);
		config.setLanguage(Language);
		config.enableVoicePower(true);
		config.disablePunctuation();
		if (mEnableSound) {
			config.enableBeginSoundEffect(R.raw.htc_s6_speak_listening_cutted);
			config.enableEndSoundEffect(R.raw.htc_s6_speak_return);
		}
		
		// Local copy, so a Bluetooth SCO session uses 8000 without overwriting the 16000 default
		// for later sessions.
		int boudrate = mBoudrate;
		
		if (mAudioMgr.isBluetoothScoOn()) {
			Log.d("BaiduASRapi", "BT Sco is ON");
			boudrate = 8000;
		}

		Log.d("BaiduASRapi", "boudrate = " + boudrate);
		config.setSampleRate(boudrate);
		
		// The listener passed here receives every status, error and network event for this
		// session.
		int code = mASREngine.startVoiceRecognition(mListener, config);
		
		Log.d("BaiduASRapi", "code="+code+" (0:success, 1~5:fail)");
		return code;
	}

	public void stopEngine(boolean bRecognizeSpeech) {
		Log.d("BaiduASRapi", "stopEngine: bRecognizeSpeech = " + bRecognizeSpeech);

		// true asks the client to finish and recognize what was heard, while false stops the
		// session; in both cases volume polling ends.
		if (bRecognizeSpeech) {
			mASREngine.speakFinish();
		} else {
			mASREngine.stopVoiceRecognition();
		}
		
		mHandler.removeCallbacks(mUpdateVolume);
	}

	/**
	 * Reads the current level, reports it and reschedules itself 100 ms later; removing itself
	 * first keeps at most one post pending.
	 */
	Runnable mUpdateVolume = new Runnable() {

		@Override
		public void run() {
			long mV = mASREngine.getCurrentDBLevelMeter();
			mCallback.onVolumeUpdate(mV);
			mHandler.removeCallbacks(mUpdateVolume);
			mHandler.postDelayed(mUpdateVolume, 100);
		}

	};
	
    class MyVoiceRecogListener implements VoiceRecognitionClient.VoiceClientStatusChangeListener {

        @Override
        public void onClientStatusChange(int status, Object obj) {
        	
        	// 11: recording in progress, reported continuously
        	if (status != 11)
        		Log.d("BaiduASRapi", "onClientStatusChange:" + status);
        	
            switch (status) {
                //语音识别实际开始，这是真正开始识别的时间点，需在界面提示用户说话。
                case 0:
                	mCallback.onStart();
                	// Clear any earlier post before starting the 100 ms volume loop, so two loops
                	// never run together.
                	mHandler.removeCallbacks(mUpdateVolume);
                	mHandler.postDelayed(mUpdateVolume, 100);
                    break;
                // 开始处理语音识别结果，语音识别结束，等待服务器处理
                case 5: {
                	// Recording is over, so volume polling stops before the final result is
                	// delivered.
                	mHandler.removeCallbacks(mUpdateVolume);
					if (mEnableNLU) {
	                	if (obj != null) {
	                		if (obj instanceof List<?>) {
	                			List<?> results = (List<?>)obj;
	                			// With NLU only the first element is parsed. If obj is null, is
	                			// not a list or is empty, onFinish is not called at all.
	                			if (results != null && results.size() > 0) {
	                			    
	                				String str = results.get(0).toString();
	                				JSONArray nluResult = getNLUResult(str);
	                				// A null array from getNLUResult is delivered as an empty
	                				// string.
	                				mCallback.onFinish(nluResult != null ? nluResult.toString() : "");
	                				 
	                			}
	                		}
	                	}

                	} else {
                		mCallback.onFinish(getRecognitionResult(obj));
                	}
                }
                break;
                // 临时识别结果，长语音模式需要从此消息中取出结果
                case 10: 
                	mCallback.onUpdate(getRecognitionResult(obj));
                	break;
                //返回用户取消
                case 61440:
                	mHandler.removeCallbacks(mUpdateVolume);
                	mCallback.onCancel(); 
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int errorType, int errorCode) {
        	Log.d("BaiduASRapi", "onError="+errorCode);
        	mHandler.removeCallbacks(mUpdateVolume);
            mCallback.onError(errorCode);
        }

        @Override
        public void onNetworkStatusChange(int status, Object obj) {
        	Log.d("BaiduASRapi", "onNetworkStatusChange:" + status);
        }
    }
    
    /**
     * Handles two shapes. A list of lists of Candidate gives the concatenated first-candidate word
     * of each inner list, e.g. [[a, b], [c]] gives the words of a and c. A flat list gives the
     * string of its first element. Null, non-list or empty input gives an empty string.
     */
    private String getRecognitionResult(Object obj) {
    	
    	String results = "";
    	
    	if (obj != null) {
    		if (obj instanceof List<?>) {
    			List<?> list = (List<?>)obj;
    			if (list.size() > 0) {
        			if (list.get(0) instanceof List<?>) {
        				List<?> list2 = (List<?>)obj;
            			StringBuffer sb = new StringBuffer();
            			for (List<?> obj2 : (List<List<?>>)list2) {
                			if (obj2 != null && obj2.size() > 0) {
                				Candidate mcandidate = (Candidate) obj2.get(0);
                				String words = mcandidate.getWord();
                				sb.append(words);
                			}
            			}
                		results = sb.toString();
        			} else {
        				results = list.get(0).toString();
        			}
    			}
    		}
    	}
    	
    	return results;
    }

	/**
	 * Expects an outer JSON object whose json_res field holds a JSON string; it parses that string
	 * and returns its results array with each commandlist entry appended. It returns commandlist
	 * as is when results is missing or empty. It returns null on empty input, an empty json_res or
	 * a parse error.
	 */
	private JSONArray getNLUResult(String result) {
		JSONArray finalResults = null;

		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json_res = new JSONObject(result);

				String temp_str = json_res.optString("json_res");

				Log.d("BaiduASRapi", "temp_str="+temp_str);
				if (TextUtils.isEmpty(temp_str)) {
					return finalResults;
				}
				json_res = new JSONObject(temp_str);
				if (json_res == null) {
					return finalResults;
				}
				JSONArray results = json_res
						.optJSONArray("results");
				JSONArray commands = json_res
						.optJSONArray("commandlist");
				if (results == null || results.length() == 0) {
					Log.d("BaiduASRapi", "results = null");
					return commands;
				}

				if (commands != null && commands.length() > 0) {
					Log.d("BaiduASRapi", "commands = " + commands.length());
					for (int i = 0; i < commands.length(); i++) {
						// Appending changes the results array in place, so the returned array
						// holds the results first and then the commands in their original order.
						results.put(commands.opt(i));
						Log.d("BaiduASRapi", "commandlist ++");
					}
				}
				finalResults = results;
			} catch (JSONException e) {
				Log.w("BaiduASRapi", e);
			}
		}
		return finalResults;
	}

}
