package com.htc.HTCSpeaker.overlayui;

/**
 * Requests from the UI service to its activity; the codes are HtcSpeakerUiService's 301-308.
 */
interface IActionCallback {
    void onActionUpdate(int action);
}
