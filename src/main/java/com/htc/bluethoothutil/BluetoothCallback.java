/*
 * Declares the three callbacks that report Bluetooth power, headset-link and SCO audio changes as
 * integer codes.
 */
package com.htc.bluethoothutil;

public interface BluetoothCallback {
   public void onBTStatusChanged(int state);
   public void onHFPStatusChanged(int state);
   public void onScoStatusChanged(int state);
} // end of interface com.htc.bluethoothutil.BluetoothCallback
