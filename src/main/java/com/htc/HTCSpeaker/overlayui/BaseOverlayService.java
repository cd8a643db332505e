/*
 * A Service base whose onStartCommand returns START_STICKY, so the system may recreate it after
 * killing it. It refuses binding by returning null, and foregroundNotification returns null here.
 */
package com.htc.HTCSpeaker.overlayui;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseOverlayService extends Service {
	protected boolean foreground = false;
	protected boolean cancelNotification = false;
	protected int id = 0;
	
	protected Notification foregroundNotification(int defaultIconId) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent i) {
		return null;
	}
	

}
