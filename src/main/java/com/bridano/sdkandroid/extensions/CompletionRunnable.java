package com.bridano.sdkandroid.extensions;

import android.view.View;

/**
 * The video ended: the progress bar is full and the time left is gone.
 */
class CompletionRunnable implements Runnable {

    final PlayerFragment fragment;

    CompletionRunnable(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Fills the bar to its maximum whatever position was last reported.
        fragment.progressBar.setProgress(fragment.progressBar.getMax());
        // GONE keeps it hidden through later fades, which only turn VISIBLE views INVISIBLE.
        fragment.timeLeftView.setVisibility(View.GONE);
    }
}
