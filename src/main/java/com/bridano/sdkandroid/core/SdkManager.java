package com.bridano.sdkandroid.core;

/**
 * The running SDK as seen by the URL macros and reports: its session.
 */
public class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public SessionManager getSession() {
        // Always the process-wide SessionManager. Its id is null until a session starts.
        return SessionManager.getInstance();
    }
}
