/*
 * Adapts VsapiClient callbacks into messages on HfmService's handler, so results are processed in
 * the service's queue rather than on the thread that delivered them. Each completion callback puts
 * its status in arg1. Where the callback supplies more, obj holds the RecogResult or a boxed match
 * flag. Abort and interruption notices become messages with no payload.
 */
package com.htc.hfm;

import android.os.Message;
import android.util.Log;

import com.ixnotec.vsuite.vsapi.RecogResult;
import com.ixnotec.vsuite.vsapi.VsapiClient;

class HfmServiceVsapiListener extends VsapiClient.DefaultCallback {
    final HfmService service;

    HfmServiceVsapiListener(HfmService service) {
        this.service = service;
    }

    /**
     * Forwards the RecogResult as is, null included, so the handler for 3024 must accept whatever
     * the client delivers.
     */
    public void onWakeUpModeCompleted(int status, RecogResult results) {
        Log.d("HfmService", "onWakeUpModeCompleted: status=" + status);
        Message msg = this.service.mHandler.obtainMessage(3024);
        msg.arg1 = status;
        msg.obj = results;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Prompt playback yields no result object, so only the status travels, in message 3021.
     */
    public void onPlayPromptCompleted(int status) {
        Log.d("HfmService", "onPlayPromptCompleted: status=" + status);
        Message msg = this.service.mHandler.obtainMessage(3021);
        msg.arg1 = status;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * The pick-list outcome mirrors wake-up completion: status in arg1 and RecogResult in obj, but
     * as message 3022.
     */
    public void onPickFromListCompleted(int status, RecogResult results) {
        Log.d("HfmService", "onPickFromListCompleted: status=" + status);
        Message msg = this.service.mHandler.obtainMessage(3022);
        msg.arg1 = status;
        msg.obj = results;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Message 3023 carries neither a status nor an object.
     */
    public void onAbortCompleted() {
        Log.d("HfmService", "onAbortCompleted:");
        this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(3023));
    }

    /**
     * The recorder event code is passed in arg1 of message 3026 without interpretation here.
     */
    public void onRecorderEvent(int event) {
        Log.d("HfmService", "onRecorderEvent: event=" + event);
        Message msg = this.service.mHandler.obtainMessage(3026);
        msg.arg1 = event;
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * matched is boxed into a Boolean because Message.obj holds only objects. The status stays in
     * arg1 of message 3025.
     */
    public void onTestWakeUpPhraseCompleted(int status, boolean matched) {
        Log.d("HfmService", "onTestWakeUpPhraseCompleted: status=" + status + ", valid=" + matched);
        Message msg = this.service.mHandler.obtainMessage(3025);
        msg.arg1 = status;
        msg.obj = Boolean.valueOf(matched);
        this.service.mHandler.sendMessage(msg);
    }

    /**
     * Interruption is reported as the bare message 3035.
     */
    public void onInterrupted() {
        Log.d("HfmService", "onInterrupted");
        this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(3035));
    }
}
