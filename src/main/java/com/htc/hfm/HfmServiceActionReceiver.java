/*
 * Turns two broadcast actions into messages for HfmService's handler: the HFM-off action posts
 * message 3011, the abort action posts 3012, and any other action is only logged. Nothing is
 * posted unless this process holds the APP_DEFAULT permission.
 */
package com.htc.hfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

class HfmServiceActionReceiver extends BroadcastReceiver {
    final HfmService service;

    HfmServiceActionReceiver(HfmService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        // check permission
        if (context.checkPermission("com.htc.permission.APP_DEFAULT", Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_DENIED) {
            // The check uses this process's own pid and uid, not the sender's, so a denial drops
            // every intent that arrives, whatever its source.
            Log.e("HfmService", "permission denied: " + intent);
            return;
        }
        String action = intent.getAction();
        Log.d("HfmService", "onReceive: action=" + action);
        if ("com.htc.hfm.ACTION_HFM_OFF".equals(action)) {
            this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(3011));
        } else if ("com.htc.hfm.ACTION_ABORT".equals(action)) {
            this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(3012));
        }
    }
}
