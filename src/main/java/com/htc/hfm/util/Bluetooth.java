/*
 * createInstance registers a receiver for headset connection and audio broadcasts and asks for the
 * headset profile proxy. The receiver turns broadcasts into calls on the current listener, and the
 * proxy callback reports a headset that is already connected. Events that arrive before a listener
 * is set are dropped. close clears the listener, unregisters the receiver and releases the proxy,
 * so it belongs after createInstance and only once.
 */
package com.htc.hfm.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Watches the Bluetooth headset profile and reports a headset's connection and audio state to a
 * HeadsetStateListener as 0 (disconnected) or 1 (connected). Intermediate states are not
 * reported.
 */
public class Bluetooth {
	private static final String TAG = "Bluetooth";

	private final Context mContext;
	private final BluetoothAdapter mAdapter;
	private BluetoothHeadset mHeadset;
	private HeadsetStateListener mListener;

	public interface HeadsetStateListener {
		public void onConnectionStateChanged(int state);
		public void onAudioStateChanged(int state);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The default -1 matches no state constant, so an intent without the extra reports
			// nothing.
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
			Log.d(TAG, "receive the intent " + action + " state=" + state);
			// Reading the field once keeps the null check and the call on the same object, even if
			// close or setHeadsetStateListener changes it meanwhile.
			HeadsetStateListener listener = mListener;
			if (listener == null) {
				return;
			}
			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				// CONNECTING and DISCONNECTING states fall through with no call.
				if (state == BluetoothProfile.STATE_CONNECTED) {
					listener.onConnectionStateChanged(1);
				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
					listener.onConnectionStateChanged(0);
				}
			} else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
				// The audio connecting state is likewise not reported.
				if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
					listener.onAudioStateChanged(1);
				} else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
					listener.onAudioStateChanged(0);
				}
			}
		}
	};

	// reports a headset that is already connected when the profile proxy arrives
	private BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			mHeadset = (BluetoothHeadset) proxy;
			HeadsetStateListener listener = mListener;
			// Any number of connected devices gives a single report of 1. If the listener is set
			// after the proxy arrives, an existing connection is reported only by later
			// broadcasts.
			if (listener != null && !mHeadset.getConnectedDevices().isEmpty()) {
				listener.onConnectionStateChanged(1);
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
			// With mHeadset null, close skips releasing the proxy.
			mHeadset = null;
		}
	};

	private Bluetooth(Context context) {
		mContext = context;
		// This is null on a device without Bluetooth.
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public static Bluetooth createInstance(Context context) {
		Bluetooth bluetooth = new Bluetooth(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
		// The receiver is registered even without an adapter, so close can always unregister it.
		context.registerReceiver(bluetooth.mReceiver, filter);
		if (bluetooth.mAdapter != null) {
			// The proxy arrives later through mServiceListener, and mHeadset stays null until
			// then.
			bluetooth.mAdapter.getProfileProxy(context, bluetooth.mServiceListener, BluetoothProfile.HEADSET);
		} else {
			Log.e(TAG, "no Bluetooth adapter");
		}
		return bluetooth;
	}

	public void setHeadsetStateListener(HeadsetStateListener listener) {
		mListener = listener;
	}

	public void close() {
		mListener = null;
		mContext.unregisterReceiver(mReceiver);
		if (mAdapter != null && mHeadset != null) {
			// Skipped when the proxy never arrived or was already disconnected.
			mAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadset);
			mHeadset = null;
		}
	}
}
