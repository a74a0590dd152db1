/*
 * Runs the video ad screen. It reads a campaign and settings from its arguments, finds the cached
 * video file and attaches a headless PlayerWorkerFragment that plays it and calls back through
 * PlayerCallback. onTimeUpdate picks a UI runnable for the current playback phase and feeds
 * checkDuration, which sends percent milestones to AdEventTracker. onProgress drives
 * toggleControls, and a Handler re-posts autoHideRunnable after getAutoHideDelay. Once the
 * guaranteed part is reached, the skip and timer views give way to a continue control, and
 * showLandingPage swaps in LandingFragment. The cancel, error and result paths record an end state
 * in SessionState and finish the activity.
 */
package com.bridano.sdkandroid.extensions;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.ErrorReporter;
import com.bridano.sdkandroid.core.ImageStore;
import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.SdkConfig;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.CrashReporter;
import com.bridano.sdkandroid.core.VolumeReceiver;
import com.bridano.sdkandroid.core.AdEventTracker;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.Campaign.EventType;
import com.bridano.sdkandroid.core.Campaign.PlayerResult;
import com.bridano.sdkandroid.core.SessionState;

import java.io.File;
import java.text.DecimalFormat;

public class PlayerFragment extends BaseFragment implements View.OnClickListener, PlayerCallback, View.OnKeyListener {

    ProgressBar progressBar;
    ImageButton playPauseButton;
    TextView timeLeftView;
    TextView topTextView;
    /**
     * The three overlay frames bound in bindViews; they are always faded in and out together with
     * the other controls.
     */
    FrameLayout[] gradientOverlays;
    private TextView continueTextView;
    RelativeLayout continueLayout;
    ImageButton skipButton;
    /**
     * Stays null until initPlayer runs, which is why callbacks check it before posting or removing
     * autoHideRunnable.
     */
    Handler handler;
    private Animation fadeInAnimation;
    Animation hideAnimation;
    /**
     * Set when toggleControls starts the hide animations. Cleared when the controls fade back in,
     * when the guaranteed part completes, or when the video ends without auto-close.
     */
    boolean controlsHidden;

    /**
     * Set only by onGuaranteedComplete. After that, skip and timer stay gone, the continue control
     * replaces them and the back key is consumed.
     */
    boolean guaranteedComplete;

    private Runnable autoHideRunnable;
    /**
     * Last state from onPlayStateChanged: -1 before any callback, 1 while playing, 2 after
     * onVideoComplete; toggleControls does not re-arm auto-hide while it is 0.
     */
    int playState = -1;

    PlayerWorkerFragment workerFragment;

    private int pauseImageId;
    private int playImageId;
    private Drawable pauseDrawable;
    private Drawable playDrawable;
    private int fadeInAnimId;
    private int fadeOutAnimId;

    /**
     * Suppresses AdVideoPlay on the first switch to playing, so only later resumes are tracked.
     */
    private boolean firstStart = true;
    /**
     * Set in onVideoComplete and kept across recreation by onSaveInstanceState; while true,
     * onProgress and onTimeUpdate stop driving the UI and onResume goes straight to the landing
     * page.
     */
    private boolean playerEnded = false;
    /**
     * Stays OK unless onPlayerError or onUserCancel changes it; showLandingPage writes it to
     * SessionState.
     */
    private PlayerResult resultState = PlayerResult.OK;

    private int lastOrientation;
    /**
     * Highest percent already sent as AdVideoProgressXX; quartile values never update it.
     */
    private int lastPlayPercent = 0;
    private int lastGuaranteedPercent = 0;

    /**
     * Last formatted percent seen, so each rounded value is handled once however many updates
     * share it.
     */
    private String lastPlayPercentText = "";
    private String lastGuaranteedPercentText = "";
    /**
     * Created only when the campaign has both mute and unmute event URLs; onResume registers it
     * and onPause unregisters it.
     */
    private VolumeReceiver volumeReceiver = null;
    /**
     * The "#" pattern prints no fraction digits, so a ratio of 24.6 becomes "25".
     */
    private final DecimalFormat percentFormat = new DecimalFormat("#");

    /**
     * True from onSaveInstanceState until the next onResume; onVideoComplete skips the auto-close
     * fragment transaction while it is set.
     */
    private boolean stateSaved;


    /* Check duration to send TrackEvent : AdVideoFirstQuartile, AdVideoMidpoint, AdVideoThirdQuartile, AdVideoProgressXX */
    private void checkDuration(int a_position) {
        // Example: a 20 s campaign at position 5000 ms gives 5000 / 20000 * 100 = 25, so
        // AdVideoFirstQuartile is sent; 3000 ms gives "15", sent as AdVideoProgressXX if above
        // lastPlayPercent.
        try {

            if (campaign == null) {
                return;
            }

            float MILLISECONDS = 1000.F;
            int PERCENT = 100;
            // A zero duration divides by zero and gives an infinite ratio whose formatted text is
            // not a number, so parseInt throws and the NumberFormatException branch logs and
            // reports it.
            double v_part = (double)a_position / (campaign.getDuration() * (int)MILLISECONDS) * PERCENT;

            String percent = percentFormat.format(v_part);
            // Repeated updates inside the same rounded percent do nothing, so each milestone is
            // sent at most once per change of value.
            if (!lastPlayPercentText.equals(percent)) {

                lastPlayPercentText = percent;
                // Quartiles match only when the rounded text is exactly "25", "50" or "75".
                if (percent.equals("25")) {
                    AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdVideoFirstQuartile, null, settings, "PlayerFragment");
                } else if (percent.equals("50")) {
                    AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdVideoMidpoint, null, settings, "PlayerFragment");
                } else if (percent.equals("75")) {
                    AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdVideoThirdQuartile, null, settings, "PlayerFragment");
                } else {
                    // Only a percent higher than any already sent is tracked, so seeking back does
                    // not resend progress events.
                    if (lastPlayPercent < Integer.parseInt(percent)) {

                        lastPlayPercent = Integer.parseInt(percent);
                        AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdVideoProgressXX, percent, settings, "PlayerFragment");
                    }
                }
            }

        } catch (NumberFormatException e) {
            // Failures here are logged and reported but never stop playback.
            Logger.log(false, "PlayerFragment", "checkDuration : NumberFormatException with current Campaign", Logger.LogLevel.LOG_DEV);
            CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
        } catch (Exception e) {
            Logger.log(false, "PlayerFragment", "checkDuration : Exception with current Campaign", Logger.LogLevel.LOG_DEV);
            CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
        }
    }


    /**
     * Sets up the views just bound by bindViews. Both onCreateView paths need it to run before any
     * playback callback re-posts autoHideRunnable, and it reads campaign directly, so the
     * arguments must have supplied one.
     */
    private void initPlayer() {
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), fadeInAnimId);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), fadeOutAnimId);
        hideAnimation.setAnimationListener(new AnimationEndListener(this));
        if (settings != null && continueTextView != null) {
            continueTextView.setText(settings.getString("android_player_button_continue"));
        }

        progressBar.setProgress(0);
        // The bar counts milliseconds of the guaranteed part: a 15 s guaranteed duration gives a
        // max of 15000, the same unit as playback positions.
        progressBar.setMax(campaign.getGuaranteedDuration() * 1000);
        // The timer starts at the guaranteed duration in whole seconds.
        timeLeftView.setText(String.valueOf(campaign.getGuaranteedDuration()));

        //Playback picture buttons
        if (playState == 1) {
            playPauseButton.setImageDrawable(pauseDrawable);
        }

        //TopTextView
        if (settings != null) {
            topTextView.setText(settings.getString("android_player_label_watch"));
        } else {
            topTextView.setText("Watch the video");
        }

        controlsHidden = false;
        guaranteedComplete = false;

        playPauseButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        continueLayout.setOnClickListener(this);

        //handler will automatically hide controls after the configured delay
        handler = new Handler();
        // autoHideRunnable is the single task that every show path posts and every hide, pause or
        // completion path removes.
        autoHideRunnable = new ControlsRevealTask(this);
        handler.postDelayed(autoHideRunnable, getAutoHideDelay());

        // Every later path that reveals the skip button also checks isTopImageHidden, so it stays
        // gone for such campaigns.
        if (campaign.isTopImageHidden()) {
            skipButton.setVisibility(View.GONE);
        }
    }

    /**
     * Flips control visibility with fade animations; a_position is the playback position in ms and
     * decides whether skip, timer or continue take part.
     */
    final void toggleControls(int a_position) {

        if (campaign == null) {
            return;
        }

        // When the controls are hidden, this branch fades them back in and clears controlsHidden.
        // The else branch hides them and sets it.
        if (controlsHidden) {
            //showing the controls with an animation
            topTextView.startAnimation(fadeInAnimation);
            for (FrameLayout gradientOverlay : gradientOverlays) {
                gradientOverlay.startAnimation(fadeInAnimation);
            }
            playPauseButton.startAnimation(fadeInAnimation);
            // Skip fades in only before guaranteed completion and after the skip offset: with an
            // offset of 5 s it appears once the position passes 5000 ms.
            if (!guaranteedComplete && (campaign.getSkipOffset() * 1000) < a_position && !campaign.isTopImageHidden()) {
                skipButton.startAnimation(fadeInAnimation);
                skipButton.setVisibility(View.VISIBLE);
            }

            // Timer and continue control are mutually exclusive: the timer before guaranteed
            // completion, the continue control after.
            if (!guaranteedComplete) {
                timeLeftView.startAnimation(fadeInAnimation);
                timeLeftView.setVisibility(View.VISIBLE);
            } else {
                continueLayout.startAnimation(fadeInAnimation);
                continueLayout.setVisibility(View.VISIBLE);
            }

            playPauseButton.setVisibility(View.VISIBLE);
            topTextView.setVisibility(View.VISIBLE);
            for (FrameLayout gradientOverlay : gradientOverlays) {
                gradientOverlay.setVisibility(View.VISIBLE);
            }

            //Handling Controls only if video didn't finish
            if (a_position < (campaign.getGuaranteedDuration() * 1000) && handler != null && playState != 0) {
                handler.postDelayed(autoHideRunnable, getAutoHideDelay());
            }
            controlsHidden = false;
        } else {
            //hiding the controls with an animation

            if (handler != null) {
                //cancel the pending automatic hide
                handler.removeCallbacks(autoHideRunnable);
            }

            // After guaranteed completion the timer and skip are already GONE, so only the other
            // controls animate out.
            if (!guaranteedComplete) {
                timeLeftView.startAnimation(hideAnimation);

                if ((campaign.getSkipOffset() * 1000) < a_position && !campaign.isTopImageHidden()) {
                    skipButton.startAnimation(hideAnimation);
                }
            }
            topTextView.startAnimation(hideAnimation);
            playPauseButton.startAnimation(hideAnimation);
            controlsHidden = true;

            if (guaranteedComplete) {
                continueLayout.startAnimation(hideAnimation);
            }

            for (FrameLayout gradientOverlay : gradientOverlays) {
                gradientOverlay.startAnimation(hideAnimation);
            }
        }
    }

    /**
     * Priority runs from the campaign's custom delay (unless -1) to the settings default (unless
     * 0) to 5 s. Seconds are turned into ms: a custom delay of 3 gives 3000.
     */
    private int getAutoHideDelay() {
        int autoHideDelay;
        if (campaign != null && campaign.getCustomDelay() != -1) {
            autoHideDelay = campaign.getCustomDelay() * 1000;
        } else if (settings != null && settings.getDefaultDelay() != 0) {
            autoHideDelay = settings.getDefaultDelay() * 1000;
        } else {
            autoHideDelay = 5000;
        }
        return autoHideDelay;
    }

    /**
     * Mirrors checkDuration but measures against the guaranteed duration, with its own last-value
     * fields and Guaranteed event types. Example: guaranteed 10 s at 7500 ms gives "75" and
     * AdVideoGuaranteedThirdQuartile.
     */
    final void checkGuaranteedDuration(int a_position) {
        try {
            if (campaign == null) {
                return;
            }

            double v_part = (double)a_position / (campaign.getGuaranteedDuration() * 1000) * 100;
            String percent = percentFormat.format(v_part);

            if (!lastGuaranteedPercentText.equals(percent)) {
                lastGuaranteedPercentText = percent;
                if (percent.equals("25")) {
                    AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdVideoGuaranteedFirstQuartile, null, settings, "PlayerFragment");
                } else if (percent.equals("50")) {
                    AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdVideoGuaranteedMidpoint, null, settings, "PlayerFragment");
                } else if (percent.equals("75")) {
                    AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdVideoGuaranteedThirdQuartile, null, settings, "PlayerFragment");
                } else {
                    if (lastGuaranteedPercent < Integer.parseInt(percent)) {

                        lastGuaranteedPercent = Integer.parseInt(percent);
                        AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdVideoGuaranteedProgressXX, percent, settings, "PlayerFragment");

                    }
                }
            }

        } catch (NumberFormatException e) {
            Logger.log(false, "PlayerFragment", "checkGuaranteedDuration : NumberFormatException with current Campaign", Logger.LogLevel.LOG_DEV);
            CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
        } catch (Exception e) {
            Logger.log(false, "PlayerFragment", "checkGuaranteedDuration : Exception with current Campaign ", Logger.LogLevel.LOG_DEV);
            CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
        }
    }

    private void showLandingPage() {
        // The VIEWLANDING report is sent only when settings, app id and the current placement id
        // are all present.
        if (settings != null && settings.getAppId() != null && BridaNoManager.getInstance() != null && BridaNoManager.getInstance().getCurrentPlacement() != null && BridaNoManager.getInstance().getCurrentPlacement().getId() != null) {
            ErrorReporter.report(ErrorReporter.ReportType.VIEWLANDING, null, settings.getSessionId(), null, null, BridaNoManager.getInstance().getCurrentPlacement().getId());
        }

        // The worker is deactivated before this fragment is hidden, so playback does not continue
        // behind the landing page.
        if (workerFragment != null) {
            workerFragment.deactivate();
        }

        // The end state is recorded before the transaction, so it is set even if the transaction
        // throws and a caller falls back to onResult(OK).
        SessionState.getInstance().setEndState(resultState.toString());

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Animator, container and the other resources are looked up by name in the host package at
        // runtime.
        int fadeIn = getResources().getIdentifier("vc__fade_in", "animator", getActivity().getPackageName());
        int fadeOut = getResources().getIdentifier("vc__fade_out", "animator", getActivity().getPackageName());
        ft.setCustomAnimations(fadeIn, fadeOut);

        // The landing page goes on the back stack under the "landingFragment" tag, with this
        // fragment hidden behind it.
        ft.hide(this)
                .replace(getResources().getIdentifier("vc__container", "id", getActivity().getPackageName()), LandingFragment.newInstance(campaign, settings), "landingFragment")
                .addToBackStack("landingFragment")
                .commit();

        AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdVideoGuaranteedValidate, null, settings, "PlayerFragment");
    }

    /**
     * Called once the guaranteed part is reached: it runs a last guaranteed-percent check, tracks
     * completion and swaps timer and skip for the continue control.
     */
    final void onGuaranteedComplete(int a_position) {
        guaranteedComplete = true;
        checkGuaranteedDuration(a_position);

        AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdVideoGuaranteedComplete, null, settings, "PlayerFragment");

        timeLeftView.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);

        // The pending hide is removed before a fresh one is posted below, so only one hide task is
        // queued.
        if (handler != null) {
            handler.removeCallbacks(autoHideRunnable);
        }

        // If the controls were hidden, the overlays and top text are made visible again before
        // fading in; the play button is left as it is.
        if (controlsHidden) {
            for (FrameLayout gradientOverlay : gradientOverlays) {
                gradientOverlay.setVisibility(View.VISIBLE);
            }
            topTextView.setVisibility(View.VISIBLE);
            //showing the controls with an animation
            topTextView.startAnimation(fadeInAnimation);
            for (FrameLayout gradientOverlay : gradientOverlays) {
                gradientOverlay.startAnimation(fadeInAnimation);
            }
        }

        continueLayout.setVisibility(View.VISIBLE);
        continueLayout.startAnimation(fadeInAnimation);

        //handler will automatically hide controls after the configured delay
        if (handler != null) {
            handler.postDelayed(autoHideRunnable, getAutoHideDelay());
        }
        controlsHidden = false;
    }

    /**
     * Campaign and settings travel as Serializable bundle entries, which onCreate reads back under
     * the same keys.
     */
    public static PlayerFragment newInstance(Campaign a_campaign, AppSettings a_settings) {
        PlayerFragment newPlayer = new PlayerFragment();
        Bundle playerBundle = new Bundle();
        playerBundle.putSerializable("campaign", a_campaign);
        playerBundle.putSerializable("settings", a_settings);
        newPlayer.setArguments(playerBundle);
        return newPlayer;
    }

    /**
     * Finds each view by a resource name resolved at runtime, so the inflated layout must define
     * all these ids.
     */
    private void bindViews(View playerView) {
        progressBar = playerView.findViewById(getResources().getIdentifier("vc__progress_bar", "id", getActivity().getPackageName()));
        playPauseButton = playerView.findViewById(getResources().getIdentifier("vc_play_pause_imageview", "id", getActivity().getPackageName()));
        timeLeftView = playerView.findViewById(getResources().getIdentifier("vc__time_left_textview", "id", getActivity().getPackageName()));
        continueTextView = playerView.findViewById(getResources().getIdentifier("vc__player_continue_textview", "id", getActivity().getPackageName()));
        continueLayout = playerView.findViewById(getResources().getIdentifier("vc__player_continue", "id", getActivity().getPackageName()));
        skipButton = playerView.findViewById(getResources().getIdentifier("vc__player_top_imageview", "id", getActivity().getPackageName()));
        topTextView = playerView.findViewById(getResources().getIdentifier("vc__player_top_textview", "id", getActivity().getPackageName()));
        gradientOverlays = new FrameLayout[]{
                (FrameLayout) playerView.findViewById(getResources().getIdentifier("vc__gradient_overlay_child1", "id", getActivity().getPackageName())),
                (FrameLayout) playerView.findViewById(getResources().getIdentifier("vc__gradient_overlay_child2", "id", getActivity().getPackageName())),
                (FrameLayout) playerView.findViewById(getResources().getIdentifier("vc__gradient_overlay_child3", "id", getActivity().getPackageName()))};
        AutoSizeTextHelper.of(topTextView);
    }


    @Override
    public void onPlayStateChanged(int a_state) {

        playState = a_state;

        //this is called when the mediaplayer changes state
        if (a_state == 1) { //isPlaying
            if (playPauseButton != null) {
                playPauseButton.setImageDrawable(pauseDrawable);
            }

            if (settings != null && campaign != null) {
                if (!firstStart) {
                    AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdVideoPlay, null, settings, "PlayerFragment");
                }
            }
            firstStart = false;

            if (handler != null) { //handler will automatically hide controls after the configured delay
                handler.postDelayed(autoHideRunnable, getAutoHideDelay());
            }
        } else {
            if (playPauseButton != null) {
                playPauseButton.setImageDrawable(playDrawable);
            }

            if (settings != null && campaign != null) {
                AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdVideoPause, null, settings, "PlayerFragment");
            }

            if (handler != null) {
                handler.removeCallbacks(autoHideRunnable);
            }
        }
    }

    /**
     * Needs the views bound and a worker present; it returns the worker's own result.
     */
    public boolean pausePlayback() {
        playPauseButton.setImageDrawable(playDrawable);
        return workerFragment.pausePlayback();
    }

    /**
     * Without a worker nothing can play, so the session ends with ERROR.
     */
    public void resumePlayback() {
        if (playPauseButton != null) {
            playPauseButton.setImageDrawable(pauseDrawable);
        }

        if (workerFragment != null) {
            workerFragment.startPlayback();
        }else{
            finishWithResult(PlayerResult.ERROR);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == skipButton.getId()) {
            onUserCancel();
        } else if (v.getId() == continueLayout.getId()) {

            try {
                showLandingPage();
            } catch (Exception e) {
                if (getActivity() != null) {
                    CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                }
                onResult(PlayerResult.OK);
            }
        } else if (v.getId() == playPauseButton.getId()) {

            if (guaranteedComplete && playerEnded) {

                try {
                    showLandingPage();
                } catch (Exception e) {
                    if (getActivity() != null) {
                        CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                    }
                    onResult(PlayerResult.OK);
                }
            } else {

                if (workerFragment != null) {
                    workerFragment.togglePlayback();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Relayout runs only on a real orientation change; lastOrientation is seeded in
        // onCreateView.
        if (newConfig.orientation != lastOrientation) {

            if (workerFragment != null) {
                workerFragment.relayout();
            }
            lastOrientation = newConfig.orientation;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateSaved = false;
        fadeOutAnimId = getResources().getIdentifier("vc__fade_out", "anim", getActivity().getPackageName());
        fadeInAnimId = getResources().getIdentifier("vc__fade_in", "anim", getActivity().getPackageName());
        playImageId = getResources().getIdentifier("vc_play_image", "drawable", getActivity().getPackageName());
        pauseImageId = getResources().getIdentifier("vc_pause_image", "drawable", getActivity().getPackageName());

        playDrawable = getResources().getDrawable(playImageId);

        pauseDrawable = getResources().getDrawable(pauseImageId);

        if (getArguments() != null) {
            campaign = (Campaign) getArguments().getSerializable("campaign");
            settings = (AppSettings) getArguments().getSerializable("settings");

            // The impression is tracked only on first creation, so a recreated fragment does not
            // count it again.
            if (savedInstanceState == null) {
                //Track Impression Event
                AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdImpression, null, settings, "PlayerFragment");
            }


            if (campaign != null && campaign.getEventUrl(EventType.AdVideoVolumeUnmute) != null && campaign.getEventUrl(EventType.AdVideoVolumeMute) != null) {
                volumeReceiver = new VolumeReceiver(campaign, settings);
            }
        }

        // Reads the real length in ms from the cached file's metadata. Any failure here (no
        // campaign, missing file, unparsable text) is only logged, and the claimed duration stays.
        try {
            File v_autoCacheDir = getActivity().getDir(ImageStore.StorageDir.vc_videos.toString(), Context.MODE_PRIVATE);


            File v_asset = new File(v_autoCacheDir, campaign.getVideoFileName());
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(v_asset.getAbsolutePath());
            String v_durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            int duration = Integer.parseInt(v_durationText);

            if (duration < campaign.getDuration() * 1000) {
                // The file is shorter than the campaign claims, so the claimed length is lowered
                // to the real one, rounded up: 29500 ms becomes 30.
                campaign.setDuration((int) Math.ceil(duration / 1000.0));
            }
        } catch (Exception e) {
            Logger.log(false, "PlayerFragment", "Retrieving video duration error : " + e.getMessage(), Logger.LogLevel.LOG_ERROR);
        }

        if (campaign != null) {
            // Keeps the guaranteed part within the video: a duration of 20 with a guaranteed
            // duration of 30 makes the guaranteed duration 20.
            if (campaign.isDurationUnknown() || campaign.getDuration() < campaign.getGuaranteedDuration()) {
                campaign.setGuaranteedDuration(campaign.getDuration());
            }
        }

        if (playerEnded) {
            try {
                showLandingPage();
            } catch (Exception e) {
                if (getActivity() != null) {
                    CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                }

                onResult(PlayerResult.OK);
            }
        }
    }

    /**
     * Inflates the layout, restores playerEnded, binds and initialises the views, then attaches
     * the worker for the cached file that matches the campaign.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int v_fragPlayerId = getResources().getIdentifier("vc__fragment_player", "layout", getActivity().getPackageName());
        View playerView = inflater.inflate(v_fragPlayerId, container, false);

        if (savedInstanceState != null) {
            playerEnded = savedInstanceState.getBoolean("player_ended");
        }

        bindViews(playerView);
        initPlayer();

        File v_autoCacheDir = getActivity().getDir(ImageStore.StorageDir.vc_videos.name(), Context.MODE_PRIVATE);
        File[] cacheFiles = v_autoCacheDir.listFiles();


        if (campaign != null) {
            for (File cacheFile : cacheFiles) {

                // compare names without the resolution suffix
                String v_adCacheName = cacheFile.getName().replaceAll("[0-9]{1,}p.mp4$", "");
                String v_cpCacheName = campaign.getVideoFileName().replaceAll("[0-9]{1,}p.mp4$", "");

                if (v_adCacheName.equals(v_cpCacheName)) {
                    FragmentManager fragmentManager = getActivity().getFragmentManager();

                    // A worker already present under this tag is reused and only given the new
                    // listener, so playback can outlive a recreated player fragment.
                    workerFragment = (PlayerWorkerFragment) fragmentManager.findFragmentByTag("player_worker_fragment");

                    if (workerFragment == null) {

                        workerFragment = PlayerWorkerFragment.newInstance(cacheFile.getAbsolutePath(), campaign);
                        fragmentManager.beginTransaction().add(workerFragment, "player_worker_fragment").commit();
                    }


                    workerFragment.setPlayerListener(this);
                }
            }

            // The view takes focus so onKey receives the back key.
            playerView.setFocusableInTouchMode(true);
            playerView.requestFocus();
            playerView.setOnKeyListener(this);

            lastOrientation = getResources().getConfiguration().orientation;
        } else {
            // Without a campaign the error path finishes the activity and no view is returned.
            onPlayerError();
            return null;
        }
        return playerView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Back is consumed after guaranteed completion or while skip is GONE; otherwise false lets
        // normal back handling close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (guaranteedComplete || skipButton.getVisibility() == View.GONE) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here pairs with the registration in onResume, so the receiver is never
        // left registered while paused.
        if (volumeReceiver != null && getActivity() != null) {

            getActivity().unregisterReceiver(volumeReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (volumeReceiver != null) {
            IntentFilter filter = new IntentFilter();
            // The receiver listens only for the volume-change broadcast action.
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");

            if (getActivity() != null) {

                getActivity().registerReceiver(volumeReceiver, filter);
            }
        }

        stateSaved = false;

        // A fragment resumed after the video ended goes straight to the landing page.
        if (playerEnded) {
            try {
                showLandingPage();
            } catch (Exception e) {
                if (getActivity() != null) {
                    CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                }

                onResult(PlayerResult.OK);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Flagged before the state is written, so onVideoComplete does not commit a fragment
        // transaction after state has been saved.
        stateSaved = true;
        super.onSaveInstanceState(outState);
        outState.putBoolean("player_ended", playerEnded);
    }

    @Override
    public void onPlayerError() {
        resultState = PlayerResult.ERROR;


        if (settings != null && settings.getAppId() != null && BridaNoManager.getInstance() != null && BridaNoManager.getInstance().getCurrentPlacement() != null && BridaNoManager.getInstance().getCurrentPlacement().getId() != null) {
            // Params combine the manager name (empty if null), device model, SDK level, campaign
            // id and video file name.
            String params = "";
            String l_managerName = "";
            if (BridaNoManager.getInstance().getName() != null) {
                l_managerName = BridaNoManager.getInstance().getName();
            }

            params = "PlayerFragment - " + l_managerName + " - " + Build.MODEL + " - " +
                    Build.VERSION.SDK_INT + " - " + campaign.getId() + " - " + campaign.getVideoFileName();
            ErrorReporter.report(ErrorReporter.ReportType.ERROR, ErrorReporter.TrackSeverity.Error, settings.getAppId(), "1505 : Player error", params, BridaNoManager.getInstance().getCurrentPlacement().getId());
        }

        AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdError, null, settings, "PlayerFragment");


        // The campaign is removed from ImageStore before the activity finishes with ERROR.
        ImageStore.removeCampaign(SessionState.getInstance().getAppContext(), campaign);
        finishWithResult(resultState);
    }

    @Override
    public void onProgress(int a_time) {

        // Control toggling stops once the video has ended, so the end-of-video layout stays fixed.
        if (!playerEnded) {
            toggleControls(a_time);
        }
    }

    @Override
    public void onAudioFocusChanged(boolean a_hadFocus) {
    }


    /**
     * Null ends as ERROR. OK records end state and result and finishes only when the campaign has
     * a reward type, and otherwise does nothing. Any other result goes to finishWithResult.
     */
    public void onResult(final PlayerResult a_result) {

        if (a_result == null) {
            finishWithResult(PlayerResult.ERROR);
        } else if (a_result.equals(PlayerResult.OK)) {


            if (campaign != null && campaign.getRewardType() != null) {

                SessionState.getInstance().setEndState(a_result.toString());
                SessionState.getInstance().setResult(a_result.toString());

                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else {
            finishWithResult(a_result);
        }
    }

    @Override
    public void onUserCancel() {
        // The event is tracked before the activity finishes, with the end state set to CANCEL.
        AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdUserCancel, null, settings, "PlayerFragment");
        resultState = PlayerResult.CANCEL;
        SessionState.getInstance().setEndState(resultState.toString());
        getActivity().finish();
    }

    @Override
    public void onVideoComplete() {
        // If the guaranteed part was never reached, a position one second past the full duration
        // (20 s gives 21000 ms) is fed to onTimeUpdate. playerEnded is set only afterwards,
        // because onTimeUpdate ignores updates once it is true.
        if (!guaranteedComplete) {
            onTimeUpdate(campaign.getDuration() * 1000 + 1000);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new CompletionRunnable(this));
            }
        }

        playState = 2;
        playerEnded = true;

        AdEventTracker.track(SdkConfig.getInstance(), campaign, EventType.AdVideoComplete, null, settings, "PlayerFragment");

        // Auto-close opens the landing page only when no state has been saved; otherwise the
        // screen shows just the continue control.
        if (campaign != null && campaign.isAutoClose() && !stateSaved
                ) {

            try {
                showLandingPage();
            } catch (Exception e) {
                if (getActivity() != null) {
                    CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                }
                onResult(PlayerResult.OK);
            }

        } else {
            timeLeftView.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);

            if (controlsHidden) {
                for (FrameLayout gradientOverlay : gradientOverlays) {
                    gradientOverlay.setVisibility(View.VISIBLE);
                }
                topTextView.setVisibility(View.VISIBLE);
                //showing the controls with an animation
                topTextView.startAnimation(fadeInAnimation);
                for (FrameLayout gradientOverlay : gradientOverlays) {
                    gradientOverlay.startAnimation(fadeInAnimation);
                }
            }

            continueLayout.setVisibility(View.VISIBLE);

            continueLayout.startAnimation(fadeInAnimation);

            controlsHidden = false;
        }

        // Auto-hide is cancelled, so the end-of-video controls stay visible.
        if (handler != null) {
            handler.removeCallbacks(autoHideRunnable);
        }
    }

    @Override
    public void onTimeUpdate(int a_timeMs) {
        if (getActivity() != null && campaign != null && !playerEnded) {

            if (a_timeMs <= campaign.getGuaranteedDuration() * 1000) {

                getActivity().runOnUiThread(new ProgressUpdateRunnable(this, a_timeMs));
            } else if (!guaranteedComplete) {

                getActivity().runOnUiThread(new TimeLeftUpdateRunnable(this, a_timeMs));
            } else {

                getActivity().runOnUiThread(new GuaranteedProgressRunnable(this, a_timeMs));
            }

            // Skip is revealed once the offset is reached while controls are shown and the
            // guaranteed part is not complete.
            if ((campaign.getSkipOffset() * 1000) <= a_timeMs && !controlsHidden && !guaranteedComplete) {
                if (!campaign.isTopImageHidden()) {
                    skipButton.setVisibility(View.VISIBLE);
                }
                controlsHidden = false;
            }
        }

        //UPDATE the percent of the time watched by the user
        checkDuration(a_timeMs);
    }


    /**
     * A null result is recorded as ERROR; the activity is finished only while the fragment is
     * attached.
     */
    public void finishWithResult(PlayerResult a_result) {

        if (a_result != null) {
            SessionState.getInstance().setEndState(a_result.toString());
        } else {
            SessionState.getInstance().setEndState(PlayerResult.ERROR.toString());
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
