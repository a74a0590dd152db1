package com.bridano.sdkandroid.core;

import java.util.UUID;

/**
 * The SDK's session with the ad server: a new one starts with each init().
 */
public class SessionManager {

    private static SessionManager instance;

    private String sessionId;

    /**
     * Created on first use under the class lock.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    void start() {
        // Each start() replaces the id with a fresh random UUID, so an id never carries over
        // between inits.
        sessionId = UUID.randomUUID().toString();
    }

    /** Id of the current session, null before init(). */
    public String getSessionId() {
        return sessionId;
    }
}
