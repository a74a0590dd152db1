package com.bridano.sdkandroid;

import android.view.View;

/**
 * After the landing delay, shows the back-to-game image, which also lets the back key leave.
 */
class LandingDelayedTask implements Runnable {

    final LandingFragment fragment;

    LandingDelayedTask(LandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Until this runs, the image stays in whatever state the fragment gave it.
        fragment.landingTopImage.setVisibility(View.VISIBLE);
    }
}
