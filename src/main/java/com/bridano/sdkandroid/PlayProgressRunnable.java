package com.bridano.sdkandroid;

/**
 * The first position past the guaranteed duration: the guaranteed part is complete.
 */
class PlayProgressRunnable implements Runnable {

    final PlayerFragment fragment;
    final int millis;

    PlayProgressRunnable(PlayerFragment fragment, int millis) {
        this.fragment = fragment;
        this.millis = millis;
    }

    @Override
    public void run() {
        // The fragment receives the exact position at which the guaranteed part ended.
        fragment.onGuaranteedComplete(millis);
    }
}
