package com.bridano.sdkandroid;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Delayed task that fades out the player controls; it does nothing once playback is complete or
 * the player is gone.
 */
class PlayerControlsAnimator implements Runnable {

    //--------------------//
    // FIELDS

    final PlayerFragment fragment;

    //-------------------//
    // CONSTRUCTOR

    PlayerControlsAnimator(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    //--------------------//
    // OVERRIDES

    @Override
    public void run() {
        if (this.fragment.playerEnded)
            return;
        //On retire la runnable
        this.fragment.handler.removeCallbacks(this);
        //On vérifie qu'on a toujours notre contexte
        if (!this.fragment.isDetached() && this.fragment.getActivity() != null) {
            //On anime le temps restant et le bouton de contrôle haut
            if (!this.fragment.guaranteedComplete) {
                // Only a top button on screen is faded; a GONE one stays GONE.
                if (this.fragment.topImageButton.getVisibility() == View.VISIBLE) {
                    this.fragment.topImageButton.startAnimation(this.fragment.fadeOutAnimation);
                }
                this.fragment.timeLeftTextView.startAnimation(this.fragment.fadeOutAnimation);
            }
            else {
                //Sinon on anime le layout continuer
                this.fragment.continueLayout.startAnimation(this.fragment.fadeOutAnimation);
            }
            this.fragment.topTextView.startAnimation(this.fragment.fadeOutAnimation);
            // An invisible play/pause button is not animated, since a fade-out would briefly show
            // it.
            if (this.fragment.playPauseButton.getVisibility() != View.INVISIBLE)
                this.fragment.playPauseButton.startAnimation(this.fragment.fadeOutAnimation);
            for (FrameLayout fl : this.fragment.gradientOverlays) {
                fl.startAnimation(this.fragment.fadeOutAnimation);
            }

            // Set only when the fragment is still attached, so the flag matches what is on screen.
            this.fragment.controlsHidden = true;
        }
    }
}
