/*
 * Acts as a self-rescheduling progress tick for PlayerWorkerFragment. While the fragment is ready,
 * it reports the player's current position to the listener and reposts the fragment's
 * progressRunnable: every 1000 ms on slow devices, otherwise every 33 ms, about 30 times a second.
 * Once ready is false, the chain stops.
 */
package com.bridano.sdkandroid.extensions;

import com.bridano.sdkandroid.core.PermissionUtil;
import com.bridano.sdkandroid.core.SdkConfig;

class PlayerProgressTask implements Runnable {
    final PlayerWorkerFragment fragment;

    PlayerProgressTask(final PlayerWorkerFragment fragmentInstance) {
        fragment = fragmentInstance;
    }

    @Override
    public void run() {
        if (!fragment.ready) return;
        if (fragment.playerListener != null && fragment.mediaPlayer != null)
            fragment.playerListener.onTimeUpdate(fragment.mediaPlayer.getCurrentPosition());
        if (PermissionUtil.isSlowDevice(SdkConfig.getInstance())) {
            fragment.handler.postDelayed(fragment.progressRunnable, 1000);
        } else
            fragment.handler.postDelayed(fragment.progressRunnable, 33);
    }
}
