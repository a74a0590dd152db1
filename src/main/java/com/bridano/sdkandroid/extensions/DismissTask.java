package com.bridano.sdkandroid.extensions;

import android.view.View;

/**
 * After the landing delay, shows the back-to-game image, which also lets the back key leave.
 */
class DismissTask implements Runnable {

    final LandingFragment fragment;

    DismissTask(LandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Touches a view, so it has to run on the main thread.
        fragment.landingTopImage.setVisibility(View.VISIBLE);
    }
}
