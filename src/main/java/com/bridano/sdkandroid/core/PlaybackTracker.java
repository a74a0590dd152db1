package com.bridano.sdkandroid.core;

/**
 * Knows whether an ad screen was opened since the host was last brought back.
 */
public class PlaybackTracker {

    private static final PlaybackTracker INSTANCE = new PlaybackTracker();

    private boolean started;

    public static PlaybackTracker getInstance() {
        return INSTANCE;
    }

    /** Called once the ad screen was launched. */
    public void notifyStarted() {
        started = true;
    }

    /** True once after each launched ad screen, then false until the next one. */
    boolean takeStarted() {
        // Reading and clearing in one call means each launch is seen by one caller. A second call
        // returns false.
        boolean wasStarted = started;
        started = false;
        return wasStarted;
    }
}
