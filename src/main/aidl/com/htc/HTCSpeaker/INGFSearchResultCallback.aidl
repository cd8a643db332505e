package com.htc.HTCSpeaker;

import com.htc.HTCSpeaker.SearchResult;

/**
 * Engine, recognition and result notifications from the engine service. The codes are in
 * SearchCompletedConstant.
 */
interface INGFSearchResultCallback {
    void onEngineStatusNotification(int state);
    void onAsrStatusNotification(int state);
    void onSearchCompleted(int state, in SearchResult result);
}
