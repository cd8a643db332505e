/*
 * Holds one request from a package and activity, with a timeout, a priority, an app-info Bundle,
 * the owning Session and an audio stream type, stamped with the time it was created. Its natural
 * order puts higher priority first, and equal priorities compare as 0, so this order keeps no
 * timestamp tie-break as RequestComparator does.
 */
package com.htc.hfm;

import android.os.Bundle;

public class Request implements Comparable<Request> {
    /**
     * Set once when the object is built and never changed, since there is no setter;
     * RequestComparator uses it to break priority ties.
     */
    private long timestamp = System.currentTimeMillis();

    private String pkgName;
    private String actName;
    private int timeout;
    private int priority;
    private Bundle appInfo;

    private Session session;

    /**
     * Starts at 0 and is not set by the constructor, only by setAudioStreamType.
     */
    private int mAudioStreamType;

    public Request(String _pkgName, String _actName, int _timeout, int _priority, Bundle _appInfo, Session _session) {
        pkgName = _pkgName;
        actName = _actName;
        timeout = _timeout;
        priority = _priority;
        appInfo = _appInfo;
        session = _session;
    }

    // in descending order
    public int compareTo(Request another) {
        // For this.priority 2 and another.priority 5 the result is 3, which is positive, so this
        // sorts after another and the priority 5 request comes first.
        return another.priority - priority;
    }

    public String toString() {
        return "pkgName=" + pkgName + ", actName=" + actName + ", timeout=" + timeout + ", priority=" + priority;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Bundle getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(Bundle appInfo) {
        this.appInfo = appInfo;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setAudioStreamType(int audioStreamType) {
        mAudioStreamType = audioStreamType;
    }

    public int getAudioStreamType() {
        return mAudioStreamType;
    }
}
