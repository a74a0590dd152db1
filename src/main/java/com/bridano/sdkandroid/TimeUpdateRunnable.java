package com.bridano.sdkandroid;

/**
 * Within the guaranteed duration: moves the progress bar, shows the seconds left and reports the
 * guaranteed progress.
 */
class TimeUpdateRunnable implements Runnable {

    final PlayerFragment fragment;
    final int millis;

    TimeUpdateRunnable(PlayerFragment fragment, int millis) {
        this.fragment = fragment;
        this.millis = millis;
    }

    @Override
    public void run() {
        // The bar's maximum is the guaranteed duration in ms.
        fragment.progressBar.setProgress(millis);
        // Dividing by 1000.0 lets ceil round a partial second up. With a maximum of 15000 and
        // millis of 12300, 2.7 seconds shows as 3, and it shows 0 only at the maximum.
        fragment.timeLeftTextView.setText(String.valueOf((int) Math.ceil((fragment.progressBar.getMax() - millis) / 1000.0)));
        fragment.reportGuaranteedProgress(millis);
    }
}
