package com.bridano.sdkandroid;

/**
 * After the guaranteed part: the progress bar stays full.
 */
class GuaranteedProgressRunnable implements Runnable {

    final PlayerFragment fragment;
    final int millis;

    GuaranteedProgressRunnable(PlayerFragment fragment, int millis) {
        this.fragment = fragment;
        this.millis = millis;
    }

    @Override
    public void run() {
        // Caps the bar at its maximum. For example, with a maximum of 15000 and millis of 15200,
        // the bar shows 15000.
        fragment.progressBar.setProgress(Math.min(millis, fragment.progressBar.getMax()));
    }
}
