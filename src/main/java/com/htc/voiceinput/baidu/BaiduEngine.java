/*
 * Adapts the recognition wrapper to Android's speech recognition callbacks: each event from
 * BaiduASRapi is forwarded both to a RecognitionService.Callback and to a VoiceInput listener,
 * each only when set. startListening checks the microphone and phone-state permissions, starts a
 * Mandarin session, and reports a failed start through the same error path. While partial results
 * arrive, a delayed Handler message ends the session once the text stays unchanged for 4 seconds.
 * Finishing, cancelling, errors and stopListening remove that message. Results and partials are
 * wrapped in Bundles keyed by RESULTS_RECOGNITION, and errors are mapped to SpeechRecognizer
 * constants.
 */
package com.htc.voiceinput.baidu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.htc.voiceinput.VoiceInput;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaiduEngine {
	/**
	 * All of these must be granted before a session starts; checkDangerousPermissionList returns
	 * the ones that are not.
	 */
	private final String[] DANGEROUS_PERMISSION_LIST_BAIDU = {
		android.Manifest.permission.RECORD_AUDIO,
		android.Manifest.permission.READ_PHONE_STATE
	};

	private Context mContext;
	VoiceInput.SpeechRecognizerListener mRecognizerListener;
	RecognitionService.Callback mRecognitionServiceCallback;
	BaiduASRapi mBaiduASRapi;
	/**
	 * Last distinct partial result, cleared on each start and compared with new partials to detect
	 * silence.
	 */
	String mPartialResult = "";
	
	/**
	 * Message 1 means the partial text has stayed unchanged for the timeout; it asks the client to
	 * finish and recognize the speech heard so far.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // stop listening
				Log.d("BaiduEngine", "Handler: Stop Listening");
				mBaiduASRapi.stopEngine(true);
			}
		};
	};
	
	/**
	 * Receives the wrapper's events. A RemoteException from the service callback is printed, and
	 * the local listener is still notified.
	 */
	private BaiduASRapi.RecognitionCallback mBaiduASRCallback = new BaiduASRapi.RecognitionCallback() {

		@Override
		public void onStart() {
			mPartialResult = "";
			
			if (mRecognitionServiceCallback != null) {
				try {
					mRecognitionServiceCallback.readyForSpeech(null);
					mRecognitionServiceCallback.beginningOfSpeech();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			if (mRecognizerListener != null) {
				mRecognizerListener.onReadyForSpeech(null);
				mRecognizerListener.onBeginningOfSpeech();
			}
		}
		
		@Override
		public void onVolumeUpdate(long mV) {
			// Computes 10 * log10(mV / 10): mV 1000 gives 20.0 and mV 10 gives 0.0, while mV 0
			// gives negative infinity.
			float recordDB = (float) (20.0/2.0 * Math.log10((double)mV/10.0));
			
			if (mRecognitionServiceCallback != null) {
				try {
					mRecognitionServiceCallback.rmsChanged(recordDB);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			if (mRecognizerListener != null)
				mRecognizerListener.onRmsChanged(recordDB);
		}
		
		@Override
		public void onUpdate(String partialResult) {
			
			// A partial result is sent as a one-element list under the same key that final results
			// use.
			ArrayList<String> partials = new ArrayList<String>();
			partials.add(partialResult);
			Bundle parBundle = new Bundle();
			parBundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, partials);
			
			if (mRecognitionServiceCallback != null) {
				try {
					mRecognitionServiceCallback.partialResults(parBundle);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			if (mRecognizerListener != null)
				mRecognizerListener.onPartialResults(parBundle);
			
			// stop listening once the partial result stays unchanged for a while
			if (partialResult != null) {
				// A repeated partial schedules the stop only when none is pending, so further
				// repeats do not push the 4000 ms deadline back. For example, with partials "ab",
				// "ab", "ab" the session stops 4 s after the second "ab". Any new text cancels the
				// stop and becomes the new reference. Null partials leave the timing untouched.
				if (partialResult.equals(mPartialResult)) {
					if (!mHandler.hasMessages(1)) {
						Log.d("BaiduEngine", "onUpdate: silence timeout = 4000");
						mHandler.sendEmptyMessageDelayed(1, 4000L);
					}
				} else {
					mHandler.removeMessages(1);
					mPartialResult = partialResult;
				}
			}
		}

		@Override
		public void onCancel() {
			// Remove the pending silence stop so it cannot fire during the next session.
			mHandler.removeMessages(1);
			
			if (mRecognitionServiceCallback != null) {
				try {
					mRecognitionServiceCallback.endOfSpeech();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			if (mRecognizerListener != null) {
				mRecognizerListener.onEndOfSpeech();
			}
		}
		
		@Override
		public void onFinish(String result) {
			// Drop the pending stop, deliver the single result in a one-element list, then stop
			// the client and its volume polling.
			mHandler.removeMessages(1);
			
			ArrayList<String> partials = new ArrayList<String>();
			partials.add(result);
			
			Bundle resultBundle = new Bundle();
			resultBundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, partials);
			
			if (mRecognitionServiceCallback != null) {
				try {
					mRecognitionServiceCallback.results(resultBundle);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			if (mRecognizerListener != null)
				mRecognizerListener.onResults(resultBundle);
			
			mBaiduASRapi.stopEngine(false);
		}
		
		@Override
		public void onError(int bErr) {
			// Codes not listed below stay ERROR_CLIENT.
			int errCode = SpeechRecognizer.ERROR_CLIENT;
			Log.d("BaiduEngine", "bErr=" + bErr);
			mHandler.removeMessages(1);
			
			// map Baidu error codes to SpeechRecognizer errors
			switch (bErr) {
            case 131074:
                errCode = SpeechRecognizer.ERROR_SPEECH_TIMEOUT;
                break;
            case 131075:
            case 131076:
                errCode = SpeechRecognizer.ERROR_NO_MATCH;
                break;
            case 196609:
            case 196610:
                errCode = SpeechRecognizer.ERROR_AUDIO;
                break;
            case 262145:
            case 262146:
            case 262148:
            	errCode = SpeechRecognizer.ERROR_NETWORK;
                break;
            case 339969:
                errCode = SpeechRecognizer.ERROR_SERVER;
                break;
            case 339970:
            case 339971:
            case 339973:
                errCode = SpeechRecognizer.ERROR_SERVER;
                break;
            case 339972:
                errCode = SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS;
                break;
            default:
            	 break;
			}
			
			
			if (mRecognitionServiceCallback != null) {
				try {
					mRecognitionServiceCallback.error(errCode);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			if (mRecognizerListener != null) mRecognizerListener.onError(errCode);
			// The session is stopped after every error, so recording and volume polling end.
			mBaiduASRapi.stopEngine(false);
		}
	};
	public BaiduEngine(Context context) {
		Log.d("BaiduEngine", "BaiduEngine:");
		mContext = context;
		// NLU is off, so final results arrive as plain recognized text rather than JSON.
		mBaiduASRapi = new BaiduASRapi(mContext, mBaiduASRCallback, false);
	}
	
    public void setRecognitionListener(VoiceInput.SpeechRecognizerListener listener) {
    	mRecognizerListener = listener;
    }
    

    public void startListening() {

    	Log.d("BaiduEngine", "startListening:");
    	
    	if (mBaiduASRapi == null) {
    		Log.e("BaiduEngine", "BaiduASRapi is null");
    		return;
    	}
    	
    	// MIN_VALUE marks that no error happened; any other value is reported through both
    	// callbacks.
    	int errCode = Integer.MIN_VALUE;
    	
    	if (checkPermission()) {
    		// The locale string zh_CN maps to cmn-Hans-CN, so sessions always use Mandarin
    		// whatever the device locale.
    		String Language = mBaiduASRapi.getBaiduLangaugeCode(Locale.SIMPLIFIED_CHINESE.toString());

    		// Any nonzero start code becomes ERROR_SERVER; on success the client's status 0 later
    		// triggers onStart.
    		if (mBaiduASRapi.startEngine(Language) != 0 ) {
    			Log.d("BaiduEngine", "Baidu startEngine fail");
    			errCode = SpeechRecognizer.ERROR_SERVER;
    		}
    	} else {
    		Log.d("BaiduEngine", "Insufficient permission");
    		errCode = SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS;
    	}
    	
		if (errCode != Integer.MIN_VALUE) {
			if (mRecognitionServiceCallback != null) {
				try {
					mRecognitionServiceCallback.error(errCode);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			if (mRecognizerListener != null) mRecognizerListener.onError(errCode);
		}
    }


    public void stopListening(boolean bRecognizeSpeech) {
    	Log.d("BaiduEngine", "stopListening: bRecognizeSpeech " + bRecognizeSpeech);
    	if (mBaiduASRapi == null) {
    		Log.e("BaiduEngine", "BaiduASRapi is null");
    		return;
    	}
    	// Cancel a pending silence stop so it cannot call stopEngine again after this explicit
    	// stop.
    	mHandler.removeMessages(1);
    	mBaiduASRapi.stopEngine(bRecognizeSpeech);
    }
    
    private boolean checkPermission() {
    	String[] uncheckedPermission =checkDangerousPermissionList(DANGEROUS_PERMISSION_LIST_BAIDU);
    	if(uncheckedPermission.length>0){
    		return false;
    	}
    	return true;
    }
    
    /**
     * Checks each permission for this package through PackageManager and returns the denied ones;
     * an empty array means all of them are granted.
     */
    private String[] checkDangerousPermissionList(String[] permissionList) {
    	String packageName = mContext.getPackageName(); 
    	Log.d("BaiduEngine", "packageName = " +packageName);
    	PackageManager mPackageManager = mContext.getPackageManager();
    	List <String> checkResultList = new ArrayList<String>();

    	for (String permission : permissionList) {
    		if ( mPackageManager.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED ){
    			Log.d("BaiduEngine","Permission: "+ permission +" has been granted");
    		} else {
    			Log.d("BaiduEngine","Permission: "+ permission +" has been denied");
    			checkResultList.add(permission);
    		}
    	}
    	String[] arrayResult = new String[checkResultList.size()];
    	arrayResult = checkResultList.toArray(arrayResult);

    	return arrayResult;
    }
}
