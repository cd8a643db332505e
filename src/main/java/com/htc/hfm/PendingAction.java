/*
 * Holds one queued request for a Session: an action code, plus an optional command Speech and
 * wake-up mode that are fixed at construction. Setters add further data later, such as a question,
 * speech and command arrays, a phrase, a flip-abort flag and the abort reason. A repeat count
 * starts at 1 and only grows. The class does no validation or synchronization; it only stores what
 * callers give it.
 */
package com.htc.hfm;

public class PendingAction {
    /**
     * These are the values for the abort field. A new object holds 0, which equals ABORT_NONE,
     * until setAbort is called.
     */
    static final int ABORT_NONE = 0;

    static final int ABORT_APPLICATION = 1;

    static final int ABORT_USER = 2;

    static final int ABORT_PHONE_CALL = 3;

    static final int ABORT_HTC_SPEAK = 4;
    
    static final int ABORT_HTM_OFF = 5;

    private int action;

    private int abort;
    
    private int count;

    private Session session;

    private Speech command;
    
    private Speech question;

    private Speech[] speeches;

    private Speech[] commands;

    /**
     * There is no setter for this field, so the mode set at construction stays fixed.
     */
    private int wakeUpMode;

    private boolean enableFlipAbort;

    private String phrase;
    
    // indicate if wakeup mode is currently enabled
    private boolean mbWakeupMode = false; 
    
    /**
     * count starts at 1, so an action counts itself once; after two incrementCount calls, getCount
     * returns 3.
     */
    public PendingAction(int action, Session session, Speech cmd, int type) {
        this.action = action;
        this.session = session;
        this.command = cmd;
        this.wakeUpMode = type;
        count = 1;
    }

    public PendingAction(int action, Session session, Speech cmd){
        // The shorter constructors pass -1 as the wake-up mode, and the two-argument form also
        // passes a null command.
        this(action, session, cmd, -1);
    }
    
    public PendingAction(int action, Session session) {
        this(action, session, null, -1);
    }

    @Override
    public String toString() {
        // Only the action code is printed; for example, action 4 prints as "[4: ]".
        return "[" + this.action + ": ]";
    }

    public int getAbort() {
        return abort;
    }

    public void setAbort(int tabort) {
        this.abort = tabort;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Session getSession() {
        return session;
    }

    public Speech getCommand() {
        return command;
    }

    public int getWakeupMode() {
        return wakeUpMode;
    }
    
    public Speech getQuestion() {
        return question;
    }
    
    public void setQuestion(Speech s) {
        question = s;
    }

    public Speech[] getCommands() {
        return commands;
    }

    public void setCommands(Speech[] commands) {
        this.commands = commands;
    }

    public Speech[] getSpeeches() {
        return speeches;
    }

    public void setSpeeches(Speech[] speeches) {
        this.speeches = speeches;
    }

    /**
     * This flag is false unless setEnableFlipAbort has set it.
     */
    public boolean getEnableFlipAbort() {
        return enableFlipAbort;
    }

    public void setEnableFlipAbort(boolean enableFlipAbort) {
        this.enableFlipAbort = enableFlipAbort;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }
    
    public void incrementCount() {
        // There is no upper bound, and nothing in this class ever lowers the count.
        this.count++;
    }
    
    public int getCount() {
        return count;
    }
    
    // Set if the current session will wakeup
    public void setWakeupModeEnabled(boolean enable) {
        mbWakeupMode = enable;
    }
    
    // Get if the current session will wakeup
    public boolean isWakeupModeEnabled() {
        return mbWakeupMode;
    }
}
