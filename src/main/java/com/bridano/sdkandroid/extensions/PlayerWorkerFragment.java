/*
 * Retained fragment that plays one video path into a SurfaceView found in the host activity's
 * layout and reports playback events to a PlayerCallback. onCreate reads the path and optional
 * campaign from its arguments, and onActivityCreated binds the surface and touch overlay. onStart
 * builds the MediaPlayer and prepares it asynchronously, and onPrepared sizes the surface, seeks
 * or starts, and posts a progress task. onStop saves the position and releases the player unless
 * the activity is changing configuration, so a restarted fragment resumes from that point.
 * Clearing the active flag through deactivate turns off this lifecycle handling.
 */
package com.bridano.sdkandroid.extensions;

import android.Manifest;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridano.sdkandroid.core.PermissionUtil;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.SdkConfig;
import com.bridano.sdkandroid.core.CrashReporter;
import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.AdEventTracker;
import com.bridano.sdkandroid.core.SessionManager;

/**
 * Class extend Fragment implement MediaPlayer Listeners
 */
public class PlayerWorkerFragment extends Fragment
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, View.OnTouchListener {
    /**
     * Set false whenever the player is released, and true again in onStart or when preparation
     * completes.
     */
    boolean ready = true;
    /**
     * Null before onStart and after releasePlayer; the public controls check it before use.
     */
    MediaPlayer mediaPlayer;
    /**
     * Optional; when absent, errors during layout or preparation finish the activity instead.
     */
    PlayerCallback playerListener;
    Runnable progressRunnable;
    Handler handler;
    private SurfaceView surfaceView;
    private LinearLayout gradientOverlay;

    private SurfaceHolder.Callback surfaceCallback;
    private String videoPath;
    /**
     * Length in milliseconds from the prepared player; onTouch reports progress only below it.
     */
    private int duration;

    /**
     * Start playback once the player is prepared or has finished seeking
     */
    private boolean playWhenReady = true;

    /**
     * Playback position in milliseconds saved by onStop; -1 means start from the beginning instead
     * of seeking.
     */
    private int seekPosition = -1;
    /**
     * When false, the lifecycle callbacks neither set up nor release the player.
     *
     * @link onCreate
     * @link onStart
     */
    private boolean active = true;

    /**
     * Read from the arguments and attached to crash reports and the video start event; null when
     * none was given.
     */
    private Campaign adCampaign;

    /**
     * Creates necessary surface holder callback.
     *
     * @return Callback for SurfaceHolder.
     */
    private SurfaceHolder.Callback createSurfaceCallback() {
        // Each call makes a new instance. Callers keep it in surfaceCallback so that the same one
        // can later be removed from the holder.
        return new PlayerSurfaceCallback(this);
    }

    /**
     * Releases the MediaPlayer and removes the surface holder callback.
     */
    private void releasePlayer() {
        // Releasing runs stop, reset, release in that order, and the field is nulled so pause,
        // start and relayout calls become no-ops instead of touching a released player. Stop is
        // not allowed while preparing or after an error.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // reset and release still run
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (surfaceView != null && surfaceView.getHolder() != null && surfaceCallback != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }

        // Cleared so the next onActivityCreated or onStart builds a fresh callback.
        surfaceCallback = null;
        ready = false;
    }

    /**
     * Updates the SurfaceView layout params
     */
    final void updateVideoLayout() {
        try {
            // Fits the video inside the screen and keeps its aspect ratio. A 1280x720 video (1.78)
            // on a 1080x1920 screen (0.56) gets full width and height 1080 / 1.78 = 607. A
            // 720x1280 video on a 1920x1080 screen gets width 0.56 * 1080 = 607 and full height.
            float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();

            /** Get the size of the screen */
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            float screenProportion = (float) screenWidth / (float) screenHeight;

            /** Get the SurfaceView layout parameters */
            android.view.ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            if (videoProportion > screenProportion) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = (int) ((float) screenWidth / videoProportion);
            } else {
                lp.width = (int) (videoProportion * (float) screenHeight);
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            /** Commit the layout parameters */
            surfaceView.setLayoutParams(lp);
        } catch (Exception e) {
            // Any exception while sizing is reported with the campaign. Playback then ends through
            // the listener, or the activity is finished when there is no listener.
            CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), adCampaign);
            if (playerListener != null)
                playerListener.onPlayerError();
            else
                getActivity().finish();
        }
    }

    /**
     * Initializes MediaPlayer.
     */
    private void preparePlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(getActivity(), Uri.parse(videoPath));
            mediaPlayer.setOnPreparedListener(this);
            // setWakeMode needs the WAKE_LOCK permission, so the wake mode is set only when the
            // app holds it.
            if (PermissionUtil.hasPermission(Manifest.permission.WAKE_LOCK, getActivity())) {
                mediaPlayer.setWakeMode(getActivity(), PowerManager.PARTIAL_WAKE_LOCK);
            }
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            // Returns at once; onPrepared continues the setup, and playback errors from here on
            // arrive through onError.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Failures in setDataSource or listener setup are logged, reported and handled the
            // same way as layout errors.
            Logger.log(false, "PlayerWorkerFragment", e.getMessage(), Logger.LogLevel.LOG_ERROR);
            CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), adCampaign);
            if (playerListener != null)
                playerListener.onPlayerError();
            else
                getActivity().finish();
        }
    }

    public static PlayerWorkerFragment newInstance(String url, Campaign campaign) {
        PlayerWorkerFragment fragment = new PlayerWorkerFragment();

        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back.
        args.putString("VIDEO_PATH_KEY", url);
        // The campaign key is left out when the campaign is null, and onCreate tests for the key
        // before reading it.
        if (campaign != null) {
            args.putSerializable("AD_VIDEO_START_CAMPAIGN", campaign);
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns true only when a playing video was actually paused.
     */
    public boolean pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            return true;
        }

        return false;
    }

    public void startPlayback() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void relayout() {
        if (mediaPlayer != null) {
            updateVideoLayout();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up by resource name in the host activity's package, so the activity
        // layout must contain vc__surfaceview and vc__gradient_overlay.
        if (active) {
            surfaceView = (SurfaceView) getActivity().findViewById(
                    getResources().getIdentifier("vc__surfaceview", "id", getActivity().getPackageName()));
            gradientOverlay = (LinearLayout) getActivity().findViewById(
                    getResources().getIdentifier("vc__gradient_overlay", "id", getActivity().getPackageName()));
            try {
                // A missing overlay throws here and is only logged, which leaves touches without
                // progress reports.
                gradientOverlay.setOnTouchListener(this);
            } catch (Exception e) {
                Logger.log(
                        false,
                        "PlayerWorkerFragment",
                        "ShadowLayoutMain is null. Can't add a Touch listener. Exception : \n" +
                                Log.getStackTraceString(e),
                        Logger.LogLevel.LOG_DEV);
            }
            // A retained fragment keeps its callback across recreation; it goes on the new
            // surface, and onStart does not attach it twice.
            if (surfaceView != null && surfaceView.getHolder() != null) {
                if (surfaceCallback == null)
                    surfaceCallback = createSurfaceCallback();
                surfaceView.getHolder().addCallback(surfaceCallback);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playerListener != null) {
            playerListener.onVideoComplete();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (active) {
            // Retaining the instance keeps the MediaPlayer alive across activity recreation, and
            // onStop relies on this when it skips release during configuration changes.
            setRetainInstance(true);
            if (getArguments() != null) {
                videoPath = getArguments().getString("VIDEO_PATH_KEY");
                if(getArguments().containsKey("AD_VIDEO_START_CAMPAIGN")) {
                    adCampaign = (Campaign)getArguments().getSerializable("AD_VIDEO_START_CAMPAIGN");
                    // The video start event is sent only when a session id exists; the next
                    // statement is the whole body of this if.
                    if (SessionManager.getInstance() != null && SessionManager.getInstance().getSessionId() != null)
                    AdEventTracker.trackEvent(
                            SdkConfig.getInstance(), adCampaign,
                            Campaign.EventType.AdVideoStart, null,
                            SessionManager.getInstance().getSessionId(),
                            "PlayerWorkerFragment");
                }
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (playerListener != null)
            playerListener.onPlayerError();

        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (surfaceView != null) {
            // The surface is hidden while paused and shown again in onResume before the superclass
            // call.
            surfaceView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A null player is treated as a failed preparation.
        if (mp == null) {
            if (playerListener != null) {
                playerListener.onPlayerError();
            }
        } else {
            duration = mp.getDuration();
            if (surfaceView != null) {
                updateVideoLayout();
            }

            // A position saved by onStop takes priority: the player seeks first, and
            // onSeekComplete starts playback if playWhenReady is still set.
            if (seekPosition != -1) {
                mp.seekTo(seekPosition);
            } else {
                if (playWhenReady) {
                    mp.start();
                    // Play state 1 means playing and 0 means paused, as togglePlayback also
                    // reports.
                    if (playerListener != null)
                        playerListener.onPlayStateChanged(1);
                }
            }
            ready = true;

            // The Handler binds to the looper of the thread running onPrepared, so the progress
            // task is posted there. Both fields are overwritten on each prepare.
            handler = new Handler();
            progressRunnable = new PlayerProgressTask(this);
            handler.post(progressRunnable);

            if (playerListener != null) {
                playerListener.onAudioFocusChanged(true);
            }
        }
    }

    @Override
    public void onResume() {
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Follows the seek issued from onPrepared for a saved position, and starts playback only
        // if togglePlayback has not paused it.
        if (playWhenReady) {
            mp.start();
            if (playerListener != null)
                playerListener.onPlayStateChanged(1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (active) {
            // A player that survived a configuration change is reused; only a missing one is
            // rebuilt.
            this.ready = true;
            if (mediaPlayer == null) {
                preparePlayer();
                if (surfaceView != null && surfaceView.getHolder() != null && surfaceCallback == null) {
                    surfaceCallback = createSurfaceCallback();
                    surfaceView.getHolder().addCallback(surfaceCallback);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        /** The player is kept across configuration changes; otherwise remember the position and release it */
        if (active && !getActivity().isChangingConfigurations()) {
            if (mediaPlayer != null) {
                // Remembered so that the next onStart and onPrepared resume here; with no player
                // the saved position is cleared.
                seekPosition = mediaPlayer.getCurrentPosition();
                this.ready = false;
            } else {
                seekPosition = -1;
            }
            releasePlayer();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // performClick keeps accessibility click handling in step with the touch. Returning false
        // leaves the event unconsumed.
        v.performClick();
        if (gradientOverlay != null && v.getId() == gradientOverlay.getId() && mediaPlayer != null) {
            // Progress is reported on each touch only while the position is below the prepared
            // duration.
            if (mediaPlayer.getCurrentPosition() < duration && playerListener != null) {
                playerListener.onProgress(mediaPlayer.getCurrentPosition());
            }
        }

        return false;
    }

    public void deactivate() {
        // Cleared before releasing, so later lifecycle callbacks neither rebuild nor release the
        // player.
        this.active = false;
        releasePlayer();
    }

    public void togglePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // playWhenReady records this choice so that a later prepare or seek completion
                // honours it.
                playWhenReady = false;
                mediaPlayer.pause();
                if (playerListener != null) {
                    playerListener.onPlayStateChanged(0);
                }
            } else {
                playWhenReady = true;
                mediaPlayer.start();
                if (playerListener != null) {
                    playerListener.onPlayStateChanged(1);
                }
            }
        }
    }

    public void setPlayerListener(PlayerCallback playerListener) {
        this.playerListener = playerListener;
    }
}
