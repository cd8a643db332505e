/*
 * Turns device events from EventUtil into messages on HfmService's handler. Flipping face down,
 * unlocking, any power wake change, and a volume key press while the lock screen shows all post
 * message 3012; other event values are only logged. Call-connection and VC-activity changes are
 * forwarded as messages 3013 and 3014, with their boolean boxed in obj.
 */
package com.htc.hfm;

import android.os.Message;
import android.util.Log;

import com.htc.hfm.util.EventUtil;
import com.htc.hfm.util.LockScreenUtil;

class HfmServiceEventListener extends EventUtil.OnEventChangeListenerStub {
    final HfmService service;

    HfmServiceEventListener(HfmService service) {
        this.service = service;
    }

    /**
     * Only face2Earth true posts 3012. Turning the phone face up is logged and ignored.
     */
    public void onPhoneFlip(boolean face2Earth) {
        Log.d("HfmService", "onPhoneFlip: face2Earth=" + face2Earth);
        if (face2Earth) {
            this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(3012));
        }
    }

    /**
     * Only an unlock posts 3012. Locking the screen is just logged.
     */
    public void onLockScreenChange(boolean unlocked) {
        Log.d("HfmService", "onLockScreenChange: unlocked=" + unlocked);
        if (unlocked) {
            this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(3012));
        }
    }

    public void onVCActive(boolean isActive) {
        Log.d("HfmService", "onVCActive: active=" + isActive);
        Message msg = this.service.mHandler.obtainMessage(3014);
        msg.obj = Boolean.valueOf(isActive);
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Posts 3012 for both sleep and wake; the flag itself is only logged.
     */
    public void onPowerWakeChange(boolean sleep) {
        Log.d("HfmService", "onPowerWakeChange: sleep=" + sleep);
        this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(3012));
    }

    /**
     * The key direction does not matter. Only whether the lock screen is visible at the moment of
     * the press decides if 3012 is posted.
     */
    public void onVolumeKey(boolean volumeUpKey) {
        Log.d("HfmService", "onVolumeKey: volumeUpKey=" + volumeUpKey);
        if (LockScreenUtil.isScreenLockVisible(this.service.getApplicationContext())) {
            this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(3012));
        }
    }

    /**
     * The answered flag is boxed into a Boolean because Message.obj holds only objects.
     */
    public void onPhoneCallConnected(boolean isCallAnswered) {
        Log.d("HfmService", "onPhoneCallConnected: connected=" + isCallAnswered);
        Message msg = this.service.mHandler.obtainMessage(3013);
        msg.obj = Boolean.valueOf(isCallAnswered);
        this.service.mHandler.sendMessage(msg);
    }
}
