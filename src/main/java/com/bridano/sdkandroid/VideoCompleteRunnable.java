package com.bridano.sdkandroid;

import android.view.View;

/**
 * The video ended: the progress bar is full and the time left is gone.
 */
class VideoCompleteRunnable implements Runnable {

    final PlayerFragment fragment;

    VideoCompleteRunnable(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.progressBar.setProgress(fragment.progressBar.getMax());
        // GONE takes the text out of the layout, and FadeOutListener never turns a GONE view into
        // INVISIBLE, so it stays away.
        fragment.timeLeftTextView.setVisibility(View.GONE);
    }
}
