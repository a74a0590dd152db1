/*
 * Plays the video at the URL from the intent extra 'urlOfcampaignToPlay' full screen in a
 * VideoView with a MediaController, and finishes at once if that extra is missing. The position is
 * saved in onSaveInstanceState and read back in onCreate, so playback seeks there after the
 * activity is recreated. onStop pauses playback and onResume starts it again.
 */
package com.bridano.sdkandroid.extensions;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class FullScreenPlayerActivity extends Activity {

    //-------------------//
    // FIELDS

    private VideoView videoView;
    private int savedPosition = 0;

    //-------------------//
    // LIFECYCLE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //On récupère le layout principal ainsi que la VideoView
        this.setContentView(this.getResources().getIdentifier("vc__activity_full_screen_player", "layout", this.getPackageName()));

        this.videoView = (VideoView) this.findViewById(this.getResources().getIdentifier("vc__fullscreen_player_video_view", "id", this.getPackageName()));

        //Si on a un bundle, c'est qu'on restaure une activité
        if (savedInstanceState != null) {
            //Permet de reprendre la vidéo où on l'a quittée
            this.savedPosition = savedInstanceState.getInt("currentPosition");
        }

        if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().getString("urlOfcampaignToPlay") != null) {

            String videoUrl = this.getIntent().getExtras().getString("urlOfcampaignToPlay");

            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(this.videoView);
            this.videoView.setMediaController(mediaController);
            this.videoView.setVideoPath(videoUrl);

            // Position 0 means a fresh start, so the seek is skipped; a launch without a saved
            // state always has 0.
            if (this.savedPosition != 0) {
                this.videoView.seekTo(this.savedPosition);
            }

            this.videoView.start();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so on first launch start is called a second
        // time, which has no further effect while the video is already playing.
        if (this.videoView != null)
            this.videoView.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Garde en mémoire la position de la vidéo
        outState.putInt("currentPosition", this.videoView.getCurrentPosition());
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (this.videoView != null)
            this.videoView.pause();
    }
}
