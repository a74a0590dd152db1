package com.bridano.sdkandroid.extensions;

/**
 * The first position past the guaranteed duration: the guaranteed part is complete.
 */
class TimeLeftUpdateRunnable implements Runnable {

    final PlayerFragment fragment;
    final int timeMs;

    TimeLeftUpdateRunnable(PlayerFragment fragment, int timeMs) {
        this.fragment = fragment;
        this.timeMs = timeMs;
    }

    @Override
    public void run() {
        // The position passed on may already be past the guaranteed duration.
        fragment.onGuaranteedComplete(timeMs);
    }
}
