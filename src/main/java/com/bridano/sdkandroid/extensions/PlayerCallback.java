package com.bridano.sdkandroid.extensions;

/**
 * What PlayerWorkerFragment reports to the player screen.
 */
interface PlayerCallback {

    /** Playback started (1) or paused (0). */
    void onPlayStateChanged(int a_state);

    /** The media player or its surface failed. */
    void onPlayerError();

    /** The user tapped the video at this position (ms). */
    void onProgress(int a_time);

    /** The player is prepared and its sound plays (true). */
    void onAudioFocusChanged(boolean a_hadFocus);

    /**
     * Carries no position, unlike onTimeUpdate and onProgress.
     */
    void onVideoComplete();

    /** The playback position (ms), reported while playing. */
    void onTimeUpdate(int a_timeMs);
}
