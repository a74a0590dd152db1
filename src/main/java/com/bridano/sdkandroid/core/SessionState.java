package com.bridano.sdkandroid.core;

import android.content.Context;

/**
 * How the last ad screen ended, written by the player and landing screens and collected by the
 * manager when the host comes back (BasePlacementManager.start).
 */
public class SessionState {

    private static SessionState instance;

    private Context appContext;
    /**
     * Both strings are kept as given. Nothing in this class clears them, so a value stays until
     * overwritten.
     */
    private String endState;
    private String result;

    /**
     * Created on first use under the class lock. The player, landing screens and manager all share
     * this one instance.
     */
    public static synchronized SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    /** The player's end state: "OK", "ERROR" or "CANCEL". */
    public void setEndState(String endState) {
        this.endState = endState;
    }

    String getEndState() {
        return endState;
    }

    /** The result of the whole ad, "OK" once the user went back to the game. */
    public void setResult(String result) {
        this.result = result;
    }

    String getResult() {
        return result;
    }

    public Context getAppContext() {
        return appContext;
    }

    void setAppContext(Context appContext) {
        // Package-private, so only SDK code sets it. It is null until then.
        this.appContext = appContext;
    }
}
