package com.bridano.sdkandroid.extensions;

/**
 * Within the guaranteed duration: moves the progress bar, shows the seconds left and tracks the
 * guaranteed progress.
 */
class ProgressUpdateRunnable implements Runnable {

    final PlayerFragment fragment;
    final int timeMs;

    ProgressUpdateRunnable(PlayerFragment fragment, int timeMs) {
        this.fragment = fragment;
        this.timeMs = timeMs;
    }

    @Override
    public void run() {
        // The bar's maximum is the guaranteed duration in ms.
        fragment.progressBar.setProgress(timeMs);
        // Rounds up, so a partial second shows whole: max 15000 and timeMs 13200 leave 1800 ms,
        // shown as "2"; at 15000 it shows "0".
        fragment.timeLeftView.setText(String.valueOf((int) Math.ceil((fragment.progressBar.getMax() - timeMs) / 1000.0)));
        fragment.checkGuaranteedDuration(timeMs);
    }
}
