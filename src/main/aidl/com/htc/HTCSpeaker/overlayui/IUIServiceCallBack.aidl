package com.htc.HTCSpeaker.overlayui;

import com.htc.HTCSpeaker.overlayui.HTCSpeakerBaseEntry;

/**
 * Calls from the UI service to the activity that shows its list.
 */
interface IUIServiceCallBack {
    void cancelProgress(boolean canceled);
    void showList(boolean showing);
    void clearListView();
    void handleEmptyMsg(int message);
    void handleMsg(int message, int param);
    void acquireWakeLock(long timeout);
    void setBodyText(String text);
    void goToBackground();
    void show();
    void hide();
    void showHelp(boolean showing);
    void destory();
    void scrollToPosition(int position);
    void setDataList(in List<HTCSpeakerBaseEntry> dataList);
    List<HTCSpeakerBaseEntry> getDataList();
    void refreshListView();
    void setOriginalLaunchFrom(int launchFrom);
    void releaseWakeLock();
}
