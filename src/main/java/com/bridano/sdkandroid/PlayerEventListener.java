package com.bridano.sdkandroid;

/**
 * What PlayerWorkerFragment reports to the player screen.
 */
interface PlayerEventListener {

    /** Playback started (1) or paused (0). */
    void onPlayStateChanged(int playState);

    /**
     * The player is prepared; the flag is passed on unchanged.
     */
    void onPrepared(boolean state);

    /** The media player or its surface failed. */
    void onError();

    /** The user tapped the video at this position (ms). */
    void onProgress(int currentPosition);

    /**
     * Playback reached the end of the video.
     */
    void onVideoComplete();

    /** The playback position (ms), reported while playing. */
    void onTimeUpdate(int millis);
}
