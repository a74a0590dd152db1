package com.bridano.sdkandroid.extensions;

import android.view.View;
import android.view.animation.Animation;

/**
 * Once the controls have faded out, hides those that were showing, unless they were shown again.
 */
class AnimationEndListener implements Animation.AnimationListener {

    final PlayerFragment fragment;

    AnimationEndListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // False means the controls were shown again during the fade, so they stay visible.
        if (!fragment.controlsHidden) {
            return;
        }
        View[] controls = {fragment.topTextView, fragment.timeLeftView, fragment.skipButton,
                fragment.playPauseButton, fragment.continueLayout};
        for (View view : controls) {
            hide(view);
        }
        // The gradient overlays fade with the controls and are hidden the same way.
        for (View view : fragment.gradientOverlays) {
            hide(view);
        }
    }

    private static void hide(View view) {
        // A GONE control stays GONE.
        if (view.getVisibility() == View.VISIBLE) {
            // INVISIBLE, not GONE, keeps each control's space, so the layout does not shift while
            // they are hidden.
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
