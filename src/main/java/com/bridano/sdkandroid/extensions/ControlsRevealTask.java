/*
 * Hides the player's on-screen controls when run from the fragment's handler. It starts the
 * fragment's shared hide animation on each visible control and then marks the controls as hidden.
 */
package com.bridano.sdkandroid.extensions;

import android.view.View;
import android.widget.FrameLayout;

class ControlsRevealTask implements Runnable {

    final PlayerFragment fragment;

    ControlsRevealTask(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run(){
        if(fragment.workerFragment == null)
            return;

        if(fragment.playState == 0)
            return;

        // Removes any other pending posts of this task, so a reveal timer queued earlier does not
        // fire again after this run.
        fragment.handler.removeCallbacks(this);

        if(fragment.isDetached() || fragment.getActivity() == null)
            return;

        // The guaranteedComplete flag picks which controls fade: the skip button and time-left
        // view when it is false, or only the continue layout when it is true.
        if(!fragment.guaranteedComplete) {
            if(fragment.skipButton.getVisibility() != View.GONE)
                fragment.skipButton.startAnimation(fragment.hideAnimation);

            fragment.timeLeftView.startAnimation(fragment.hideAnimation);
        } else {
            fragment.continueLayout.startAnimation(fragment.hideAnimation);
        }

        fragment.topTextView.startAnimation(fragment.hideAnimation);
        // An INVISIBLE play/pause button is left alone, so it is not animated a second time.
        if(fragment.playPauseButton.getVisibility() != View.INVISIBLE)
            fragment.playPauseButton.startAnimation(fragment.hideAnimation);

        for(FrameLayout lay : fragment.gradientOverlays) {
            lay.startAnimation(fragment.hideAnimation);
        }

        // Set after the hide animations run.
        fragment.controlsHidden = true;
    }

}
