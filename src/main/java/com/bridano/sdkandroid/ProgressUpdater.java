/*
 * Polls the fragment's media player while it is prepared and passes the current position to the
 * listener. It then posts itself again on the fragment's handler. Once prepared is false no
 * further post is made, so the loop stops.
 */
package com.bridano.sdkandroid;

import android.os.Handler;

import com.bridano.sdkandroid.core.PermissionUtil;
import com.bridano.sdkandroid.core.SdkConfig;

class ProgressUpdater implements Runnable {

    final PlayerWorkerFragment fragment;

    ProgressUpdater(PlayerWorkerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.prepared) {

            if (fragment.listener != null && fragment.mediaPlayer != null) {
                fragment.listener.onTimeUpdate(fragment.mediaPlayer.getCurrentPosition());
            }

            if (PermissionUtil.isSlowDevice(SdkConfig.getInstance())) {
                // Slow devices tick once a second. Others tick every 33 ms, about 30 times a
                // second.
                fragment.handler.postDelayed(fragment.progressRunnable, 1000);
            } else {
                fragment.handler.postDelayed(fragment.progressRunnable, 33);
            }
        }
    }
}
