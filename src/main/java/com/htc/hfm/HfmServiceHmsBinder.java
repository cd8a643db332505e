/*
 * Implements IHfmServiceHMS with the same call-to-message translation as HfmServiceBinder, logging
 * each call with an "HMS:" prefix. Every method except getAudioPower, resetTimeout and connect
 * queues a message on HfmService's handler. The message object is a Session, Request,
 * PendingAction, WakeUpCommandAction or raw session id. Message codes and return values match
 * HfmServiceBinder's, and setCheckVersionEnabled adds message 3041. Because the work is queued,
 * each such call returns before the service acts on it.
 */
package com.htc.hfm;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

class HfmServiceHmsBinder extends IHfmServiceHMS.Stub {
    /**
     * The owning service: it resolves session ids through getSession and receives this binder's
     * messages on mHandler.
     */
    final HfmService service;

    HfmServiceHmsBinder(HfmService service) {
        this.service = service;
    }

    /**
     * Returns -6 when getSession finds no session. Otherwise it queues a Request as message 3001
     * and returns 3 immediately, whatever later happens to the reservation.
     */
    public int reserveService(String sessionId, String actName, Bundle appInfo, int timeout, int priority) {
        Log.d("HfmService", "HMS: reserveService: sessionId=" + sessionId + ", actName=" + actName + ", timeout=" + timeout + ", priority=" + priority);
        Session session = this.service.getSession(sessionId);
        if (session == null) {
            return -6;
        }
        int targetStream;
        String pkgName = session.getPkgName();
        Request request = new Request(pkgName, actName, timeout, priority, appInfo, session);
        if (appInfo != null) {
            // Integer.MIN_VALUE is the "unset" marker here too. It applies when appInfo is null or
            // carries no audio_stream_type entry.
            targetStream = appInfo.getInt("audio_stream_type", Integer.MIN_VALUE);
            Log.d("HfmService", "HMS: appInfo: audio_stream_type = " + targetStream);
        } else {
            targetStream = Integer.MIN_VALUE;
        }
        // Phone and messaging callers without an explicit stream get ring / notification streams
        if (pkgName.equals("com.android.phone") && targetStream == Integer.MIN_VALUE) {
            Log.d("HfmService", "HMS: Phone use STREAM_RING");
            targetStream = 2;
        } else if ((pkgName.equals("com.android.mms") || pkgName.equals("com.htc.sense.mms")) && targetStream == Integer.MIN_VALUE) {
            Log.d("HfmService", "HMS: Message use STREAM_NOTIFICATION");
            targetStream = 5;
        }
        // Worked cases: com.htc.sense.mms with no stream type gets 5 (STREAM_NOTIFICATION).
        // com.android.phone with audio_stream_type 4 keeps 4. Only the MIN_VALUE marker is
        // replaced.
        request.setAudioStreamType(targetStream);
        Log.d("HfmService", "HMS: pkgName " + pkgName + ", use audio stream " + request.getAudioStreamType());
        Message msg = this.service.mHandler.obtainMessage(3001);
        msg.obj = request;
        this.service.mHandler.sendMessage(msg);
        return 3;
    }

    /**
     * No lookup check: an unknown id puts null in msg.obj for message 3002. The call still returns
     * 0.
     */
    public int releaseService(String sessionId) {
        Log.d("HfmService", "HMS: releaseService: sessionId=" + sessionId);
        Message msg = this.service.mHandler.obtainMessage(3002);
        msg.obj = this.service.getSession(sessionId);
        this.service.mHandler.sendMessage(msg);
        return 0;
    }

    /**
     * An unknown session gives -6 and nothing is queued. Otherwise message 3006 is queued and 0
     * returned.
     */
    public int cancelReservation(String sessionId) {
        Log.d("HfmService", "HMS: cancelReservation: sessionId=" + sessionId);
        Session session = this.service.getSession(sessionId);
        if (session == null) {
            return -6;
        }
        Message msg = this.service.mHandler.obtainMessage(3006);
        msg.obj = session;
        this.service.mHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Builds a type-2021 PendingAction holding the speeches and the flip-abort flag and posts it
     * as message 3003. Speaking happens later, on the handler.
     */
    public void speak(String sessionId, Speech[] text, boolean flipToAbort) {
        Log.d("HfmService", "HMS: speak: sessionId=" + sessionId);
        PendingAction pendingAction = new PendingAction(2021, this.service.getSession(sessionId));
        pendingAction.setSpeeches(text);
        pendingAction.setEnableFlipAbort(flipToAbort);
        Message msg = this.service.mHandler.obtainMessage(3003);
        msg.obj = pendingAction;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Like speak, but with type 2031 and message 3004. The prompt is stored as speeches and the
     * pick list as commands.
     */
    public void selectCommand(String sessionId, Speech[] prompt, Speech[] pickList, boolean flipToAbort) {
        Log.d("HfmService", "HMS: selectCommand: sessionId=" + sessionId);
        PendingAction pendingAction = new PendingAction(2031, this.service.getSession(sessionId));
        pendingAction.setSpeeches(prompt);
        pendingAction.setCommands(pickList);
        pendingAction.setEnableFlipAbort(flipToAbort);
        Message msg = this.service.mHandler.obtainMessage(3004);
        msg.obj = pendingAction;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Message 3005 carries the Session found for the id, or null if there is none.
     */
    public void abort(String sessionId) {
        Log.d("HfmService", "HMS: abort: sessionId=" + sessionId);
        Message msg = this.service.mHandler.obtainMessage(3005);
        msg.obj = this.service.getSession(sessionId);
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Answers directly from the service without queuing, so the value is not ordered after pending
     * messages.
     */
    public float getAudioPower() {
        return this.service.getAudioPower();
    }

    /**
     * The phrase travels in a type-0 PendingAction together with the session, as message 3007.
     */
    public void testWakeUpPhrase(String sessionId, String phrase) {
        Log.d("HfmService", "HMS: testWakeUpPhrase: sessionId=" + sessionId);
        PendingAction pendingAction = new PendingAction(0, this.service.getSession(sessionId));
        pendingAction.setPhrase(phrase);
        Message msg = this.service.mHandler.obtainMessage(3007);
        msg.obj = pendingAction;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * The prompt and mode go into a type-2041 PendingAction through its four-argument constructor,
     * posted as message 3008.
     */
    public void startWakeUpMode(String sessionId, Speech text, int mode) {
        Log.d("HfmService", "HMS: startWakeUpMode: sessionId=" + sessionId + ", mode=" + mode);
        PendingAction pendingAction = new PendingAction(2041, this.service.getSession(sessionId), text, mode);
        Message msg = this.service.mHandler.obtainMessage(3008);
        msg.obj = pendingAction;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Message 3009 is posted bare; the session id appears only in the log.
     */
    public void stopWakeUpMode(String sessionId) {
        Log.d("HfmService", "HMS: stopWakeUpMode: sessionId=" + sessionId);
        this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(3009));
    }

    /**
     * Runs at once on the calling thread, outside the handler queue.
     */
    public void resetTimeout(String sessionId) {
        this.service.resetTimeout(sessionId);
    }

    /**
     * Hands the id and callback to the service's connect and returns its string result
     * synchronously.
     */
    public String connect(String sessionId, IHfmServiceCallback callback) {
        return this.service.connect(sessionId, callback);
    }

    /**
     * The object of message 3032 is the id string itself; no Session lookup is done.
     */
    public void disconnect(String sessionId) {
        Log.d("HfmService", "HMS: disconnect: sessionId=" + sessionId);
        Message msg = this.service.mHandler.obtainMessage(3032);
        msg.obj = sessionId;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Encodes enabled as arg1 (1 or 0) alongside the session id in message 3036.
     */
    public void setNotificationSoundEnabled(String sessionId, boolean enabled) {
        Log.d("HfmService", "HMS: setNotificationSoundEnabled: sessionId = " + sessionId + ", enabled=" + enabled);
        Message msg = this.service.mHandler.obtainMessage(3036);
        msg.obj = sessionId;
        msg.arg1 = enabled ? 1 : 0;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Uses the same id-and-flag layout, as message 3037.
     */
    public void setDefaultRetryEnabled(String sessionId, boolean enabled) {
        Log.d("HfmService", "HMS: setDefaultRetryEnabled: sessionId = " + sessionId + ", enabled=" + enabled);
        Message msg = this.service.mHandler.obtainMessage(3037);
        msg.obj = sessionId;
        msg.arg1 = enabled ? 1 : 0;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Uses the same id-and-flag layout, as message 3041. HfmServiceBinder has no method that posts
     * this message.
     */
    public void setCheckVersionEnabled(String sessionId, boolean enabled) {
        Log.d("HfmService", "HMS: setCheckVersionEnabled: sessionId = " + sessionId + ", enabled=" + enabled);
        Message msg = this.service.mHandler.obtainMessage(3041);
        msg.obj = sessionId;
        msg.arg1 = enabled ? 1 : 0;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * The confidence is copied into arg1 of message 3038 without validation here.
     */
    public void setConfidenceLevel(String sessionId, int confidence) {
        Log.d("HfmService", "HMS: setConfidenceLevel: sessionId = " + sessionId + ", confidence=" + confidence);
        Message msg = this.service.mHandler.obtainMessage(3038);
        msg.obj = sessionId;
        msg.arg1 = confidence;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Creates the inner WakeUpCommandAction through the service instance, carrying the id and pick
     * list, and posts it as message 3039.
     */
    public void selectWakeupCommand(String sessionId, Speech[] pickList) {
        Log.d("HfmService", "HMS: selectWakeupCommand: sessionId = " + sessionId);
        Message msg = this.service.mHandler.obtainMessage(3039);
        msg.obj = this.service.new WakeUpCommandAction(sessionId, pickList);
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Uses the same id-and-flag layout, as message 3040.
     */
    public void setDefaultBluetoothScoEnabled(String sessionId, boolean enabled) {
        Log.d("HfmService", "HMS: setDefaultBluetoothScoEnabled: sessionId = " + sessionId + ", enabled=" + enabled);
        Message msg = this.service.mHandler.obtainMessage(3040);
        msg.obj = sessionId;
        msg.arg1 = enabled ? 1 : 0;
        this.service.mHandler.sendMessage(msg);
    }
}
