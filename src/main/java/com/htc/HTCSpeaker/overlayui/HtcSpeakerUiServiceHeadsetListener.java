/*
 * Tracks whether a Bluetooth headset is connected once the headset profile proxy arrives. It
 * stores the proxy, the first connected device and the mbBTconnected flag on the service, and
 * losing the proxy clears all three.
 */
package com.htc.HTCSpeaker.overlayui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.List;

class HtcSpeakerUiServiceHeadsetListener
  implements BluetoothProfile.ServiceListener
{
  final HtcSpeakerUiService service;
  
  HtcSpeakerUiServiceHeadsetListener(HtcSpeakerUiService service)
  {
    this.service = service;
  }
  
  @Override
  public void onServiceConnected(int profileId, BluetoothProfile profile)
  {
    Log.d("HtcSpeakerUiService", "BluetoothHeadset onServiceConnected: " + Thread.currentThread().getName());
    // The cast relies on this listener having been registered for the headset profile.
    service.mBluetoothHeadset = ((BluetoothHeadset)profile);
    if (service.mBluetoothHeadset != null)
    {
      List connectedDevices = service.mBluetoothHeadset.getConnectedDevices();
      if ((connectedDevices != null) && (connectedDevices.size() > 0))
      {
        Log.d("HtcSpeakerUiService", "Headset deviceList.size() = " + connectedDevices.size());
        // Only the first connected device is checked, and any others are ignored.
        service.mBluetoothDevice = ((BluetoothDevice)connectedDevices.get(0));
        int connectionState = service.mBluetoothHeadset.getConnectionState(service.mBluetoothDevice);
        Log.d("HtcSpeakerUiService", "Headset status " + connectionState);
        // 2 == BluetoothProfile.STATE_CONNECTED
        if (connectionState == 2)
        {
          Log.d("HtcSpeakerUiService", "Headset is CONNECTEDED");
          service.mbBTconnected = true;
        }
        else
        {
          // Any other state, connecting for example, counts as not connected.
          service.mbBTconnected = false;
        }
      }
      else if (connectedDevices == null)
      {
        // A null or empty device list leaves mBluetoothDevice and mbBTconnected as they were.
        Log.w("HtcSpeakerUiService", "Headset deviceList = null");
      }
      else
      {
        Log.w("HtcSpeakerUiService", "Headset deviceList = 0");
      }
    }
    else
    {
      Log.e("HtcSpeakerUiService", "mBluetoothHeadset is null");
    }
  }
  
  @Override
  public void onServiceDisconnected(int profileId)
  {
    Log.d("HtcSpeakerUiService", "BluetoothHeadset onServiceDisconnected: " + Thread.currentThread().getName());
    // Without the headset service no headset counts as connected.
    service.mBluetoothHeadset = null;
    service.mBluetoothDevice = null;
    service.mbBTconnected = false;
  }
}
