package com.bridano.sdkandroid.extensions;

/**
 * After the guaranteed part: the progress bar stays full.
 */
class GuaranteedProgressRunnable implements Runnable {

    final PlayerFragment fragment;
    final int timeMs;

    GuaranteedProgressRunnable(PlayerFragment fragment, int timeMs) {
        this.fragment = fragment;
        this.timeMs = timeMs;
    }

    @Override
    public void run() {
        // Clamped to the maximum: with max 15000 and timeMs 17000 the bar shows 15000.
        fragment.progressBar.setProgress(Math.min(timeMs, fragment.progressBar.getMax()));
    }
}
