/*
 * Binds the fragment's media player to the surface while the surface exists and unbinds it when
 * the surface is destroyed. It reads the fragment's player and listener fields directly and
 * reports failures to the fragment's listener.
 */
package com.bridano.sdkandroid;

import android.view.Surface;
import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {

    final PlayerWorkerFragment fragment;

    SurfaceCallback(PlayerWorkerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached only to a valid surface. A missing player, a missing holder or
        // an invalid surface is reported through onError instead.
        if (fragment.mediaPlayer != null && holder != null) {
            Surface surface = holder.getSurface();
            if (surface != null && surface.isValid()) {
                fragment.mediaPlayer.setDisplay(holder);
                // The fragment's video layout is recalculated once the display is attached.
                fragment.updateVideoLayout();

                return;
            } else {
                if (fragment.listener != null) {
                    fragment.listener.onError();
                }
            }
        } else {
            if (fragment.listener != null) {
                fragment.listener.onError();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (fragment.mediaPlayer != null) {
            // The display is detached so the player stops drawing into a surface that is going
            // away.
            fragment.mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Size and format changes need no action, because the display stays bound to the same holder.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }
}
