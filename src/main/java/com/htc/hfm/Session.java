/*
 * Keeps the state of one client session: its id, the client package, the IHfmServiceCallback it
 * supplied, and a set of options with their defaults. Every field can be replaced after
 * construction, and the constructor sets only the id, package and callback.
 */
package com.htc.hfm;

public class Session {
    private String sessionId;

    private String pkgName;
    private IHfmServiceCallback callback;

    /**
     * The four flags below all start true, so a new session has every option on until a setter
     * turns it off.
     */
    private boolean mbNotificationSoundEnabled = true;

    private boolean mbDefaultRetryEnabled = true;
    private boolean mbDefaultBluetoothScoEnabled = true;
    private boolean mbCheckVersionEnabled = true;
    /**
     * Starts at 35; setConfidenceLevel stores any int with no range check.
     */
    private int mConfidenceLevel = 35;

    public Session(String sessionId, String pkgName, IHfmServiceCallback callback) {
        this.sessionId = sessionId;
        this.pkgName = pkgName;
        this.callback = callback;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public IHfmServiceCallback getCallback() {
        return callback;
    }

    public void setCallback(IHfmServiceCallback callback) {
        this.callback = callback;
    }

    public boolean isNotificationSoundEnabled() {
        return mbNotificationSoundEnabled;
    }

    public void setNotificationSoundEnabled(boolean bNotificationSoundEnabled) {
        mbNotificationSoundEnabled = bNotificationSoundEnabled;
    }

    public boolean isDefaultRetryEnabled() {
        return mbDefaultRetryEnabled;
    }

    public void setDefaultRetryEnabled(boolean bDefaultRetryEnabled) {
        mbDefaultRetryEnabled = bDefaultRetryEnabled;
    }

    public int getConfidenceLevel() {
        return mConfidenceLevel;
    }

    public void setConfidenceLevel(int confidenceLevel) {
        mConfidenceLevel = confidenceLevel;
    }

    /**
     * Package-private, so only classes in com.htc.hfm can change this flag, while its getter is
     * public.
     */
    void setDefaultBluetoothScoEnabled(boolean enabled) {
        mbDefaultBluetoothScoEnabled = enabled;
    }

    public boolean isDefaultBluetoothScoEnabled() {
        return mbDefaultBluetoothScoEnabled;
    }

    /**
     * Also package-private, like the Bluetooth SCO setter, so callers outside the package can read
     * this flag but not set it.
     */
    void setCheckVersionEnabled(boolean enabled) {
        mbCheckVersionEnabled = enabled;
    }

    public boolean isCheckVersionEnabled() {
        return mbCheckVersionEnabled;
    }

    /**
     * Prints only the id and package; the callback, the flags and the confidence level are left
     * out.
     */
    public String toString() {
        return "[ sessionId=" + sessionId + ", pkgName=" + pkgName + " ]";
    }
}
