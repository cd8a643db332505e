/*
 * Implements the IHfmService binder interface by turning each client call into a message on
 * HfmService's handler, so a queued call returns before the service acts on it and requests are
 * handled in queue order. Calls that act on a session look up its Session by id and attach it, or
 * a Request, PendingAction or WakeUpCommandAction built from the arguments, as the message object.
 * Disconnect and the settings calls pass the raw id, with a flag or value in arg1. getAudioPower,
 * resetTimeout and connect instead call the service directly on the calling thread.
 */
package com.htc.hfm;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

class HfmServiceBinder extends IHfmService.Stub {
    /**
     * The owning service: its getSession resolves session ids, and its mHandler receives each
     * message this binder posts.
     */
    final HfmService service;

    HfmServiceBinder(HfmService service) {
        this.service = service;
    }

    /**
     * Builds a Request from the session's package and the arguments, picks its audio stream, and
     * queues it as message 3001. Returns -6 for an unknown session id; otherwise returns 3 as soon
     * as the message is queued, before the reservation is handled.
     */
    public int reserveService(String sessionId, String actName, Bundle appInfo, int timeout, int priority) {
        Log.d("HfmService", "reserveService: sessionId=" + sessionId + ", actName=" + actName + ", timeout=" + timeout + ", priority=" + priority);
        Session session = this.service.getSession(sessionId);
        if (session == null) {
            return -6;
        }
        int targetStream;
        String pkgName = session.getPkgName();
        Request request = new Request(pkgName, actName, timeout, priority, appInfo, session);
        if (appInfo != null) {
            // Integer.MIN_VALUE means no stream was given. It covers both a null appInfo and an
            // appInfo that lacks the audio_stream_type key.
            targetStream = appInfo.getInt("audio_stream_type", Integer.MIN_VALUE);
            Log.d("HfmService", "appInfo: audio_stream_type = " + targetStream);
        } else {
            targetStream = Integer.MIN_VALUE;
        }
        // Phone and messaging callers without an explicit stream get ring / notification streams
        if (pkgName.equals("com.android.phone") && targetStream == Integer.MIN_VALUE) {
            Log.d("HfmService", "Phone use STREAM_RING");
            targetStream = 2;
        } else if ((pkgName.equals("com.android.mms") || pkgName.equals("com.htc.sense.mms")) && targetStream == Integer.MIN_VALUE) {
            Log.d("HfmService", "Message use STREAM_NOTIFICATION");
            targetStream = 5;
        }
        // Example: com.android.phone with a null appInfo goes from MIN_VALUE to 2 (STREAM_RING).
        // com.android.mms whose appInfo holds audio_stream_type 3 keeps 3. Any other package
        // without a type keeps MIN_VALUE.
        request.setAudioStreamType(targetStream);
        Log.d("HfmService", "pkgName " + pkgName + ", use audio stream " + request.getAudioStreamType());
        Message msg = this.service.mHandler.obtainMessage(3001);
        msg.obj = request;
        this.service.mHandler.sendMessage(msg);
        return 3;
    }

    /**
     * The session id is not checked here. For an unknown id, message 3002 carries a null Session,
     * and 0 is returned either way.
     */
    public int releaseService(String sessionId) {
        Log.d("HfmService", "releaseService: sessionId=" + sessionId);
        Message msg = this.service.mHandler.obtainMessage(3002);
        msg.obj = this.service.getSession(sessionId);
        this.service.mHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Unlike releaseService, this rejects an unknown session with -6 before queuing message 3006.
     * A 0 result means only that the cancel was queued.
     */
    public int cancelReservation(String sessionId) {
        Log.d("HfmService", "cancelReservation: sessionId=" + sessionId);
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
     * Wraps the speeches and the flip-to-abort choice in a PendingAction of type 2021 and queues
     * it as message 3003. The method returns once the message is queued, not after speaking.
     */
    public void speak(String sessionId, Speech[] text, boolean flipToAbort) {
        Log.d("HfmService", "speak: sessionId=" + sessionId);
        PendingAction pendingAction = new PendingAction(2021, this.service.getSession(sessionId));
        pendingAction.setSpeeches(text);
        pendingAction.setEnableFlipAbort(flipToAbort);
        Message msg = this.service.mHandler.obtainMessage(3003);
        msg.obj = pendingAction;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Follows the same pattern as speak, with type 2031 and message 3004. The pick list is added
     * as the PendingAction's commands, next to the prompt speeches.
     */
    public void selectCommand(String sessionId, Speech[] prompt, Speech[] pickList, boolean flipToAbort) {
        Log.d("HfmService", "selectCommand: sessionId=" + sessionId);
        PendingAction pendingAction = new PendingAction(2031, this.service.getSession(sessionId));
        pendingAction.setSpeeches(prompt);
        pendingAction.setCommands(pickList);
        pendingAction.setEnableFlipAbort(flipToAbort);
        Message msg = this.service.mHandler.obtainMessage(3004);
        msg.obj = pendingAction;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Queues message 3005 with the looked-up Session, which is null for an unknown id.
     */
    public void abort(String sessionId) {
        Log.d("HfmService", "abort: sessionId=" + sessionId);
        Message msg = this.service.mHandler.obtainMessage(3005);
        msg.obj = this.service.getSession(sessionId);
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Reads the value straight from the service on the calling thread. It bypasses the handler
     * queue, so it is not ordered after messages still waiting there.
     */
    public float getAudioPower() {
        return this.service.getAudioPower();
    }

    /**
     * A PendingAction of type 0 carries the session and the phrase to the handler as message 3007.
     */
    public void testWakeUpPhrase(String sessionId, String phrase) {
        Log.d("HfmService", "testWakeUpPhrase: sessionId=" + sessionId);
        PendingAction pendingAction = new PendingAction(0, this.service.getSession(sessionId));
        pendingAction.setPhrase(phrase);
        Message msg = this.service.mHandler.obtainMessage(3007);
        msg.obj = pendingAction;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Passes the prompt speech and the mode through the four-argument PendingAction constructor,
     * with type 2041, as message 3008.
     */
    public void startWakeUpMode(String sessionId, Speech text, int mode) {
        Log.d("HfmService", "startWakeUpMode: sessionId=" + sessionId + ", mode=" + mode);
        PendingAction pendingAction = new PendingAction(2041, this.service.getSession(sessionId), text, mode);
        Message msg = this.service.mHandler.obtainMessage(3008);
        msg.obj = pendingAction;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * The session id is only logged. Message 3009 carries no object or arguments.
     */
    public void stopWakeUpMode(String sessionId) {
        Log.d("HfmService", "stopWakeUpMode: sessionId=" + sessionId);
        this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(3009));
    }

    /**
     * Runs synchronously on the calling thread instead of through the handler, so it can take
     * effect ahead of messages already queued.
     */
    public void resetTimeout(String sessionId) {
        this.service.resetTimeout(sessionId);
    }

    /**
     * Returns whatever the service's connect returns for this id and callback. Like resetTimeout,
     * it runs outside the handler queue.
     */
    public String connect(String sessionId, IHfmServiceCallback callback) {
        return this.service.connect(sessionId, callback);
    }

    /**
     * Sends the raw id string, not a Session, as the object of message 3032.
     */
    public void disconnect(String sessionId) {
        Log.d("HfmService", "disconnect: sessionId=" + sessionId);
        Message msg = this.service.mHandler.obtainMessage(3032);
        msg.obj = sessionId;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * The settings calls encode a boolean as arg1 1 or 0 next to the session id. This one uses
     * message 3036.
     */
    public void setNotificationSoundEnabled(String sessionId, boolean enabled) {
        Log.d("HfmService", "setNotificationSoundEnabled: sessionId = " + sessionId + ", enabled=" + enabled);
        Message msg = this.service.mHandler.obtainMessage(3036);
        msg.obj = sessionId;
        msg.arg1 = enabled ? 1 : 0;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Uses the same id-plus-flag encoding, as message 3037.
     */
    public void setDefaultRetryEnabled(String sessionId, boolean enabled) {
        Log.d("HfmService", "setDefaultRetryEnabled: sessionId = " + sessionId + ", enabled=" + enabled);
        Message msg = this.service.mHandler.obtainMessage(3037);
        msg.obj = sessionId;
        msg.arg1 = enabled ? 1 : 0;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * The confidence value goes into arg1 of message 3038 unchanged, with no range check here.
     */
    public void setConfidenceLevel(String sessionId, int confidence) {
        Log.d("HfmService", "setConfidenceLevel: sessionId = " + sessionId + ", confidence=" + confidence);
        Message msg = this.service.mHandler.obtainMessage(3038);
        msg.obj = sessionId;
        msg.arg1 = confidence;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * WakeUpCommandAction is an inner class of HfmService, so it is created through the service
     * instance. It holds the id and the pick list for message 3039.
     */
    public void selectWakeupCommand(String sessionId, Speech[] pickList) {
        Log.d("HfmService", "selectWakeupCommand: sessionId = " + sessionId);
        Message msg = this.service.mHandler.obtainMessage(3039);
        msg.obj = this.service.new WakeUpCommandAction(sessionId, pickList);
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Uses the id-plus-flag encoding, as message 3040.
     */
    public void setDefaultBluetoothScoEnabled(String sessionId, boolean enabled) {
        Log.d("HfmService", "setDefaultBluetoothScoEnabled: sessionId = " + sessionId + ", enabled=" + enabled);
        Message msg = this.service.mHandler.obtainMessage(3040);
        msg.obj = sessionId;
        msg.arg1 = enabled ? 1 : 0;
        this.service.mHandler.sendMessage(msg);
    }
}
