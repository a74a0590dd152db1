package com.bridano.sdkandroid.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Tracks the campaign's mute and unmute events when the media volume goes to or leaves zero.
 */
public class VolumeReceiver extends BroadcastReceiver {

    private final Campaign campaign;
    private final AppSettings settings;

    public VolumeReceiver(Campaign campaign, AppSettings settings) {
        this.campaign = campaign;
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the media stream counts. Ring, alarm and other streams are ignored, and so is a
        // broadcast with no stream type (-1).
        if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) != AudioManager.STREAM_MUSIC) {
            return;
        }
        int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
        // A missing value reads as 0.
        int previous = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
        // Only crossings of zero are tracked: 3→0 is a mute and 0→2 an unmute, while 5→3 sends
        // nothing. A broadcast without a previous value counts as an unmute whenever the volume is
        // above 0.
        if (volume == 0 && previous > 0) {
            AdEventTracker.track(SdkConfig.getInstance(), campaign, Campaign.EventType.AdVideoVolumeMute, null, settings, "VolumeReceiver");
        } else if (volume > 0 && previous == 0) {
            AdEventTracker.track(SdkConfig.getInstance(), campaign, Campaign.EventType.AdVideoVolumeUnmute, null, settings, "VolumeReceiver");
        }
    }
}
