/*
 * Watches Bluetooth adapter power, the headset (HFP) profile connection and the SCO audio link,
 * and reports their changes as integer codes to one BluetoothCallback. init gets the AudioManager
 * and default adapter, asks for the headset profile proxy, and registers a broadcast receiver for
 * the three kinds of update; deinit undoes this. The receiver, the profile listener and the start
 * and stop methods share the mbHFPconnected, mbScoConnected and mbDoStart flags, so HFP and SCO
 * callbacks fire only when a flag actually changes. startSco needs a successful init and a
 * connected headset, and it schedules a timeout message that reports code 2 when the delay runs
 * out.
 */
package com.htc.bluethoothutil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class BluetoothUtil {
    
    /**
     * Handler message code for the SCO connect timeout; startSco posts it, and a SCO connected
     * broadcast, stopSco or deinit removes it.
     */
    private static final int SCO_STATE_CONNECTING_TIMEOUT = 1;
    
    private AudioManager mAudioMgr;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothHeadset mBluetoothHeadset;
    BluetoothCallback mCallback;
    BluetoothDevice mBluetoothDevice;
    /**
     * Set only on the successful path of init; deinit needs it to unregister the receiver.
     */
    private Context mContext = null;
    /**
     * True only after init returned 0; startSco and deinit check it before doing anything.
     */
    private boolean mbIsInited = false;
    /**
     * Holds the last HFP state reported to the callback, so repeated broadcasts of the same state
     * do not call onHFPStatusChanged again.
     */
    boolean mbHFPconnected = false;
    boolean mbScoConnected = false;
    /**
     * True from a successful startSco until stopSco or deinit; it blocks a second start and tells
     * deinit that SCO must be stopped.
     */
    private boolean mbDoStart = false;
    
    /**
     * Handles the three actions registered in init and turns each into a callback through
     * mCallback, which init stores before it registers this receiver.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = 0;
            
            if (intent == null)
                return;
            
            String action = intent.getAction();
            if (action == null)
                return;
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                
                // Only STATE_ON and STATE_OFF are reported; intermediate states and a missing
                // extra (default 0) produce no callback.
                state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_ON) {
                    Log.d("BluetoothUtil", "Bluetooth: ON");
                    mCallback.onBTStatusChanged(1);
                }
                else if (state == BluetoothAdapter.STATE_OFF) {
                    Log.d("BluetoothUtil", "Bluetooth: OFF");
                    mCallback.onBTStatusChanged(0);
                }
            }
            else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                // A missing extra gives -1, which falls through to the "unknown status" log.
                state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    Log.d("BluetoothUtil", "Bluetooth: CONNECTEDED");
                    if (!mbHFPconnected) {
                        mbHFPconnected = true;
                        mCallback.onHFPStatusChanged(1);
                    }
                    
                    // Refreshes the current device from the proxy; if the proxy has not been
                    // delivered yet, the device is left unchanged and only an error is logged.
                    if (mBluetoothHeadset != null) {
                        List<BluetoothDevice> deviceList = mBluetoothHeadset.getConnectedDevices();
                        if (deviceList != null && deviceList.size() > 0) {
                            Log.d("BluetoothUtil", "Bluetooth: deviceList size = " + deviceList.size());
                            // Only the first connected device is kept.
                            mBluetoothDevice = deviceList.get(0);
                        }
                        else {
                            mBluetoothDevice = null;
                            if (deviceList == null) {
                                Log.w("BluetoothUtil", "Bluetooth: deviceList = null");
                            }
                            else {
                                Log.w("BluetoothUtil", "Bluetooth: deviceList = 0");
                            }
                        }
                    }
                    else {
                        Log.e("BluetoothUtil", "mBluetoothHeadset is null");
                    }
                }
                else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.d("BluetoothUtil", "Bluetooth: DISCONNECTED");
                    if (mbHFPconnected) {
                        mbHFPconnected = false;
                        mCallback.onHFPStatusChanged(0);
                    }
                    
                    // The device is cleared on every disconnect, even when no callback fired
                    // because the flag was already false.
                    mBluetoothDevice = null;
                }
                else if (state == BluetoothProfile.STATE_CONNECTING) {
                    Log.d("BluetoothUtil", "Bluetooth: CONNECTING");
                }
                else if (state == BluetoothProfile.STATE_DISCONNECTING) {
                    Log.d("BluetoothUtil", "Bluetooth: DISCONNECTING");
                }
                else {
                    Log.d("BluetoothUtil", "Bluetooth: unknown status = " + state);
                }
            }
            else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                // Only CONNECTED and DISCONNECTED change state; any other value, including the -1
                // default, is just logged as connecting.
                state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    Log.d("BluetoothUtil", "Sco State = " + state + "(Connected)");
                    // Cancels the pending timeout, so code 2 is not reported after the link is up.
                    mHandler.removeMessages(SCO_STATE_CONNECTING_TIMEOUT);
                    
                    if (!mbScoConnected) {
                        mbScoConnected = true;
                        mCallback.onScoStatusChanged(1);
                    }
                }
                else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    Log.d("BluetoothUtil", "Sco State = " + state + "(Disconnected)");
                    if (mbScoConnected) {
                        mbScoConnected = false;
                        mCallback.onScoStatusChanged(0);
                    }
                }
                else {
                    Log.d("BluetoothUtil", "Sco State = " + state + "(Connecting)");
                }
            }
            else {
                Log.d("BluetoothUtil", "No hance this action = " + action);
            }
        }
    };
    
    /**
     * Created without a Looper argument, so it binds to the thread that constructs BluetoothUtil,
     * and timeouts run there. Code 2 signals that the delay passed; it does not change
     * mbScoConnected or mbDoStart.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCO_STATE_CONNECTING_TIMEOUT:
                    Log.d("BluetoothUtil", "Handler: SCO_STATE_CONNECTING_TIMEOUT");
                    mCallback.onScoStatusChanged(2);
                    break;
            }
        }
    };
    
    /**
     * Returns 0 on success, or the first failure: -1 null context or callback, -2 no AudioManager,
     * -3 no adapter, -5 Bluetooth off, -4 proxy request refused. For example, with Bluetooth
     * switched off it returns -5 and registers nothing.
     */
    public int init(Context context, BluetoothCallback cb) {
        Log.d("BluetoothUtil", "init");
        int ret = 0;
        
        if (context == null || cb == null) {
            Log.d("BluetoothUtil", "BluetoothUtil Error: callback is null");
            ret = -1;
        }
        else {
            mAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (mAudioMgr == null) {
                Log.d("BluetoothUtil", "error, audio manager is null");
                ret = -2;
            }
            else {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    Log.d("BluetoothUtil", "error, adpater is null");
                    ret = -3;
                }
                else {
                    // Resets both link flags, so the receiver and profile listener report from a
                    // known disconnected state.
                    mbHFPconnected = false;
                    mbScoConnected = false;
                    
                    if (!mBluetoothAdapter.isEnabled()) {
                        Log.e("BluetoothUtil", "BT is off");
                        // Dropping the adapter on this failure means a later deinit, which does
                        // nothing without mbIsInited, has nothing left to hold.
                        mBluetoothAdapter = null;
                        ret = -5;
                    }
                    else {
                        // getProfileProxy only starts binding; the headset proxy arrives later in
                        // mBluetoothHeadsetServiceListener.onServiceConnected.
                        if (!mBluetoothAdapter.getProfileProxy(context, mBluetoothHeadsetServiceListener,
                                BluetoothProfile.HEADSET)) {
                            Log.e("BluetoothUtil", "Getting Headset Proxy failed");
                            mBluetoothAdapter = null;
                            ret = -4;
                        }
                        else {
                            // The context and callback are stored only here, so the failure paths
                            // leave them as they were.
                            mContext = context;
                            mCallback = cb;
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
                            mContext.registerReceiver(mReceiver, filter);
                            
                            mbIsInited = true;
                            ret = 0;
                        }
                    }
                }
            }
        }
        
        return ret;
    }
    
    public void deinit() {
        Log.d("BluetoothUtil", "deinit");
        // The timeout is removed even when init never succeeded.
        mHandler.removeMessages(SCO_STATE_CONNECTING_TIMEOUT);
        
        if (mbIsInited) {
            mbIsInited = false;
            // SCO is stopped before the context and callback are cleared, while mAudioMgr is still
            // usable.
            if (mbDoStart) {
                stopSco();
                mbDoStart = false;
            }
            
            mContext.unregisterReceiver(mReceiver);
            
            mContext = null;
            mCallback = null;
            
            if (mBluetoothHeadset != null) {
                Log.d("BluetoothUtil", "clear mBluetoothHeadset");
                try {
                    // closeProfileProxy can throw IllegalArgumentException; it is caught so the
                    // rest of the teardown still runs.
                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET,
                            mBluetoothHeadset);
                }
                catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
                
                mBluetoothHeadset = null;
            }
            
            if (mBluetoothDevice != null) {
                mBluetoothDevice = null;
            }
            
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter = null;
            }
        }
    }
    
    /**
     * Returns -1 if not initialised, -2 if HFP is not connected, -3 if already started, otherwise
     * 0. The timeout is in milliseconds: startSco(3000) with a connected headset returns 0, and if
     * no SCO connected broadcast arrives within 3000 ms the handler calls onScoStatusChanged(2).
     */
    public int startSco(int timeout) {
        Log.d("BluetoothUtil", "startSco: timeout = " + timeout);
        int ret = 0;
        
        if (!mbIsInited) {
            ret = -1;
        }
        else if (!mbHFPconnected) {
            Log.d("BluetoothUtil", "HFP disconnect");
            ret = -2;
        }
        else if (mbDoStart) {
            Log.d("BluetoothUtil", "already started");
            ret = -3;
        }
        else {
            mbDoStart = true;
            // The SCO result comes back later as an ACTION_SCO_AUDIO_STATE_UPDATED broadcast
            // handled by mReceiver.
            mAudioMgr.startBluetoothSco();
            // Any earlier timeout is removed before the new one is posted, so only one is pending.
            mHandler.removeMessages(SCO_STATE_CONNECTING_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(SCO_STATE_CONNECTING_TIMEOUT, timeout);
            
            ret = 0;
        }
        
        return ret;
    }
    
    /**
     * Returns 1 when there is nothing to stop and 0 otherwise; it does not check init.
     * mbScoConnected is left for the disconnected broadcast to clear.
     */
    public int stopSco() {
        Log.d("BluetoothUtil", "stopSco");
        
        int ret = 0;
        
        if (!mbDoStart) {
            Log.d("BluetoothUtil", "not started");
            ret = 1;
        }
        else {
            mbDoStart = false;
            mHandler.removeMessages(SCO_STATE_CONNECTING_TIMEOUT);
            mAudioMgr.stopBluetoothSco();
        }
        
        return ret;
    }
    
    /**
     * Receives the headset proxy requested in init, or notice that it was lost.
     */
    private BluetoothProfile.ServiceListener mBluetoothHeadsetServiceListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d("BluetoothUtil", "onServiceConnected: profile " + profile
                    + " (1:Headset, 2:A2DP, ...)");
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                
                // mBluetoothAdapter is null here when deinit ran before the proxy arrived; the
                // else branch then closes the proxy instead of keeping it.
                if (mBluetoothAdapter != null) {
                    
                    if (mBluetoothHeadset != null) {
                        List<BluetoothDevice> deviceList = mBluetoothHeadset.getConnectedDevices();
                        if (deviceList != null && deviceList.size() > 0) {
                            Log.d("BluetoothUtil", "deviceList count = " + deviceList.size());
                            mBluetoothDevice = deviceList.get(0);// Assume one device
                            // Checking the chosen device's state covers a headset that was already
                            // connected before init, for which no connection broadcast would
                            // arrive.
                            int headsetState = mBluetoothHeadset
                                    .getConnectionState(mBluetoothDevice);
                            Log.d("BluetoothUtil", "Headset status " + headsetState);
                            if (headsetState == BluetoothProfile.STATE_CONNECTED) {
                                if (!mbHFPconnected) {
                                    mbHFPconnected = true;
                                    mCallback.onHFPStatusChanged(1);
                                }
                            }
                        }
                        else if (deviceList == null) {
                            Log.w("BluetoothUtil", "deviceList = null");
                        }
                        else {
                            Log.w("BluetoothUtil", "deviceList = 0");
                        }
                    }
                    else {
                        Log.e("BluetoothUtil", "mBluetoothHeadset is null");
                    }
                }
                else {
                    
                    if (mBluetoothHeadset != null) {
                        Log.d("BluetoothUtil", "already deinit, so close proxy");
                        // mBluetoothAdapter was cleared by deinit, so use the default adapter
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        try {
                            if (adapter != null) {
                                adapter.closeProfileProxy(BluetoothProfile.HEADSET,
                                        mBluetoothHeadset);
                            }
                        }
                        catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        }
                        
                        mBluetoothHeadset = null;
                    }
                    
                }
                
            }
        }
        
        // Closes and drops the headset proxy when the headset service goes away, so later
        // broadcasts log that mBluetoothHeadset is null instead of querying it.
        public void onServiceDisconnected(int profile) {
            Log.d("BluetoothUtil", "onServiceDisconnected: profile " + profile
                    + "(1:Headset, 2:A2DP, ...)");
            if (profile == BluetoothProfile.HEADSET) {
                
                if (mBluetoothHeadset != null) {
                    try {
                        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET,
                                mBluetoothHeadset);
                    }
                    catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                    
                    mBluetoothHeadset = null;
                }
            }
        }
    };
}
