/*
 * Plays the video whose path or URL arrives in the "urlOfcampaignToPlay" extra, with a
 * MediaController anchored to the VideoView, and finishes at once when that extra is absent. The
 * position is written under "currentPosition" in onSaveInstanceState and read back in onCreate, so
 * a recreated activity, for example after rotation, seeks to where it was. onStop pauses playback
 * and onResume starts it again.
 */
package com.bridano.sdkandroid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Fullscreen video player for the URL passed in the intent extras
 */
public class FullScreenPlayerActivity extends Activity {

    private VideoView videoView;
    /**
     * Zero means start from the beginning; any other value is a restored position in milliseconds
     * that onCreate seeks to before starting.
     */
    private int savedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vc__activity_full_screen_player);

        videoView = (VideoView) findViewById(R.id.vc__fullscreen_player_video_view);
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("currentPosition");
        }
        String campaignUrl = null;
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("urlOfcampaignToPlay") != null) {
            campaignUrl = getIntent().getExtras().getString("urlOfcampaignToPlay");

            MediaController mediaController = new MediaController(FullScreenPlayerActivity.this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoPath(campaignUrl);
            if (savedPosition != 0) videoView.seekTo(savedPosition);
            videoView.start();
        }
        else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // This also runs right after onCreate's own start call, and it restarts the video that
            // onStop paused.
            videoView.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPosition", videoView.getCurrentPosition());
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.pause();
        }
    }
}
