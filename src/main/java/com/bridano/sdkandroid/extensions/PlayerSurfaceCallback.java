/*
 * Ties the fragment's media player to a SurfaceHolder's lifecycle. A valid new surface becomes the
 * player's display, and the fragment then updates its video layout. A missing player or holder, or
 * an invalid surface, is reported to the player listener as an error instead.
 */
package com.bridano.sdkandroid.extensions;

import android.view.Surface;
import android.view.SurfaceHolder;

class PlayerSurfaceCallback implements SurfaceHolder.Callback {

    final PlayerWorkerFragment owner;

    PlayerSurfaceCallback(PlayerWorkerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (owner.mediaPlayer != null && holder != null) {
            final Surface surface = holder.getSurface();
            if (surface != null && surface.isValid()) {
                owner.mediaPlayer.setDisplay(holder);
                owner.updateVideoLayout();
            } else if (owner.playerListener != null)
                owner.playerListener.onPlayerError();
        } else if (owner.playerListener != null)
            owner.playerListener.onPlayerError();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the display pairs with setDisplay in surfaceCreated, so the next surface is
        // attached afresh.
        if (owner.mediaPlayer != null)
            owner.mediaPlayer.setDisplay(null);
    }
}
