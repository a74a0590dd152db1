/*
 * Runs the fullscreen video stage of a campaign, driving controls, progress reporting and exit
 * routing around a separate PlayerWorkerFragment that plays the file and calls back through
 * PlayerEventListener. The campaign and settings come from the arguments in onCreate, and
 * onCreateView binds the layout, initialises the views and attaches or reuses the worker under the
 * tag "player_worker_fragment". Position callbacks enter through onTimeUpdate, which hands UI work
 * to runnables on the UI thread and reports quartile and percent events for both the full and the
 * guaranteed duration. A shared Handler and auto-hide runnable fade the controls out, and
 * toggleControls, onGuaranteedComplete and onVideoComplete switch between the timer, skip button
 * and continue button. Every exit path records an end state in SessionState and then opens
 * LandingFragment or finishes the activity.
 */
package com.bridano.sdkandroid;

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

import com.bridano.sdkandroid.core.AdEventTracker;
import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.CrashReporter;
import com.bridano.sdkandroid.core.ErrorReporter;
import com.bridano.sdkandroid.core.ImageStore;
import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.SdkConfig;
import com.bridano.sdkandroid.core.SessionState;
import com.bridano.sdkandroid.core.VolumeReceiver;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Fullscreen video player.
 *
 * A campaign and application settings should be provided in arguments, and the
 * video should be downloaded and ready in the app's vc_videos directory.
 *
 * So do not use it directly inside your code.
 */
public class PlayerFragment extends BaseFragment implements View.OnClickListener,
        View.OnKeyListener, PlayerEventListener {

    // Player state constants
    private static final int STATE_PLAYING = 1;
    /**
     * Compared with the state codes that the worker passes to onPlayStateChanged; any value other
     * than STATE_PLAYING counts as paused or stopped there.
     */
    private static final int STATE_COMPLETED = 2;
    /**
     * Starts at -1 so nothing counts as playing until the worker reports a state; initPlayerViews
     * and toggleControls both read it.
     */
    private int playerState = -1;
    /**
     * Resource ids for the fade animations and the two play/pause icons; the icons are loaded once
     * in initPlayerViews and swapped on state changes.
     */
    private final int fadeOutAnimRes = R.anim.vc__fade_out, fadeInAnimRes = R.anim.vc__fade_in,
            playImageRes = R.drawable.vc_play_image, pauseImageRes = R.drawable.vc_pause_image;
    /**
     * Lets onPlayStateChanged skip the AdVideoPlay event for the very first start, so only later
     * resumes are tracked.
     */
    private boolean firstPlay = true;
    /**
     * Set by onVideoComplete and saved in onSaveInstanceState; once true, onTimeUpdate and
     * onProgress ignore further updates and onResume goes straight to the landing screen.
     */
    boolean playerEnded = false;
    /**
     * Holds the orientation seen in onCreateView so onConfigurationChanged relays the video only
     * on a real rotation.
     */
    private int lastOrientation;
    private Animation fadeInAnimation;
    Animation fadeOutAnimation;
    Handler handler;
    private Runnable autoHideRunnable;
    ImageButton playPauseButton;
    private Drawable playDrawable, pauseDrawable;
    TextView topTextView, timeLeftTextView;
    private TextView continueTextView;
    RelativeLayout continueLayout;
    ProgressBar progressBar;
    ImageButton topImageButton;
    FrameLayout[] gradientOverlays;
    /**
     * controlsHidden tracks whether the overlay is faded out, and toggleControls flips it.
     * guaranteedComplete switches the overlay from the countdown and skip button to the continue
     * button.
     */
    boolean controlsHidden, guaranteedComplete;
    /**
     * True between onSaveInstanceState and the next onResume or onCreate; onVideoComplete checks
     * it so that no fragment transaction is committed after state has been saved.
     */
    private boolean stateSaved;
    /**
     * Stays OK unless onUserCancel or onError replaces it; navigateToLanding copies it into
     * SessionState.
     */
    private Campaign.PlayerResult endState = Campaign.PlayerResult.OK;
    /**
     * Highest generic percent already reported for each timeline, so AdVideoProgressXX events only
     * fire for rising values and not again after seeking backwards. The three quartile values
     * bypass these.
     */
    private int lastPercent = 0, lastGuaranteedPercent = 0;
    /**
     * Last formatted percent for each timeline; repeated callbacks that round to the same integer
     * are skipped before any event logic runs.
     */
    private String lastProgressText = "", lastGuaranteedText = "";
    private PlayerWorkerFragment workerFragment;
    private VolumeReceiver volumeReceiver = null;

    /**
     * The "#" pattern formats a double as a whole number with no fraction digits, using the
     * default HALF_EVEN rounding, so 24.5 gives "24" and 25.5 gives "26".
     */
    private final DecimalFormat percentFormat = new DecimalFormat("#");

    /**
     * The current instance will tell if we should report 25%, 50&, 75% progress or not to the server
     * by comparing the requested format to the percentages reached.
     *
     * @param pos
     *          Current position of the media player
     */
    private void reportDurationProgress(final int pos) {

        // Any failure, including a formatted value that Integer.parseInt cannot read, is caught
        // below, logged and sent to CrashReporter instead of interrupting playback.
        try {

            if (campaign == null) {
                return;
            }

            // Campaign duration is in seconds and pos in milliseconds, so the duration is scaled
            // by 1000. For example, pos 7500 in a 30 s campaign gives 7500 / 30000 * 100 = 25.0.
            final double percentComplete = ((double)pos /(campaign.getDuration() * 1000)) * 100;
            final String newPercent = percentFormat.format(percentComplete);

            // Time updates arrive many times per percent; comparing the rounded text keeps each
            // percent from being processed twice in a row.
            if (!lastProgressText.equals(newPercent)) {

                lastProgressText = newPercent;

                // Exact string matches decide quartiles, so a quartile only fires if some update
                // rounds to exactly that value. For example, 25.0 formats to "25" and sends the
                // first-quartile event.
                switch (newPercent) {
                    case "25":
                        AdEventTracker.track(SdkConfig.getInstance(), campaign,
                                Campaign.EventType.AdVideoFirstQuartile, null, settings, "PlayerFragment");
                        break;
                    case "50":
                        AdEventTracker.track(SdkConfig.getInstance(), campaign,
                                Campaign.EventType.AdVideoMidpoint, null, settings, "PlayerFragment");
                        break;
                    case "75":
                        AdEventTracker
                                .track(SdkConfig.getInstance(), campaign,
                                        Campaign.EventType.AdVideoThirdQuartile, null, settings, "PlayerFragment");
                        break;
                    default:
                        // Every other percent is tracked as a generic progress event carrying its
                        // value. In the 30 s example, pos 7800 gives 26.0 and sends "26" once; the
                        // three quartile values never raise lastPercent.
                        if (lastPercent < Integer.parseInt(newPercent)) {
                            lastPercent = Integer.parseInt(newPercent);
                            AdEventTracker.track(SdkConfig.getInstance(), campaign,
                                    Campaign.EventType.AdVideoProgressXX, newPercent, settings, "PlayerFragment");
                        }
                        break;
                }
            }
        } catch (NumberFormatException e) {
           Logger.log(false, "PlayerFragment", "checkDuration : NumberFormatException with current Campaign", Logger.LogLevel.LOG_DEV);
            CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
        } catch (Exception e){
            Logger.log(false, "PlayerFragment", "checkDuration : Exception with current Campaign", Logger.LogLevel.LOG_DEV);
            CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
        }
    }

    /**
     * Method initializes all views and listeners.
     * Called by onCreateView().
     */
    private void initPlayerViews() {

        // Both icons are loaded up front so onPlayStateChanged, cancelPlayback and startPlayback
        // only swap drawables.
        pauseDrawable = getResources().getDrawable(pauseImageRes);

        playDrawable = getResources().getDrawable(playImageRes);

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), fadeInAnimRes);

        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), fadeOutAnimRes);
        // Only the fade-out animation carries a listener; the hide branch of toggleControls only
        // starts this animation and changes no visibility itself.
        fadeOutAnimation.setAnimationListener(new FadeOutListener(this));

        // Without settings the continue label keeps its layout text.
        if (settings != null && continueTextView != null) {
            continueTextView.setText(settings.getString("android_player_button_continue"));
        }

        progressBar.setProgress(0);
        // The bar counts milliseconds of the guaranteed window. A 15 s guaranteed duration gives a
        // maximum of 15000.
        progressBar.setMax(campaign.getGuaranteedDuration() * 1000);
        // The countdown starts at the full guaranteed duration in seconds.
        timeLeftTextView.setText(String.valueOf(campaign.getGuaranteedDuration()));

        // Restores the pause icon when the views are rebuilt while the worker is already playing.
        if (playerState == STATE_PLAYING) {
            playPauseButton.setImageDrawable(pauseDrawable);
        }

        topTextView.setText(settings != null ? settings.getString("android_player_label_watch") : "Watch the video");

        controlsHidden = false;
        guaranteedComplete = false;
        playPauseButton.setOnClickListener(this);

        topImageButton.setOnClickListener(this);

        continueLayout.setOnClickListener(this);
        // The handler and the auto-hide runnable are shared with toggleControls,
        // onPlayStateChanged, onGuaranteedComplete and onVideoComplete, which post and cancel this
        // one runnable.
        handler = new Handler();
        autoHideRunnable = new PlayerControlsAnimator(this);
        // The first auto-hide is armed as soon as the views exist, using the delay worked out in
        // getAutoHideDelay.
        handler.postDelayed(autoHideRunnable, getAutoHideDelay());

        // Campaigns can hide the close button for the whole session; toggleControls and
        // onTimeUpdate check the same flag before showing it.
        if (campaign.isTopImageHidden()) {
            topImageButton.setVisibility(View.GONE);
        }

    }

    /**
     * Method responsible to hide or show the player controls.
     *
     * @param curPosMillis
     *     Current position of the media player
     */
    final void toggleControls(int curPosMillis) {

        // Before the campaign is known nothing can be shown or timed, so the call does nothing.
        if (campaign == null) return;

        // When the controls are hidden, this branch fades everything in. Otherwise the else branch
        // cancels the pending auto-hide and fades the controls out.
        if (controlsHidden) {

            topTextView.startAnimation(fadeInAnimation);

            for (FrameLayout view : gradientOverlays) {
                view.startAnimation(fadeInAnimation);
            }

            playPauseButton.startAnimation(fadeInAnimation);

            // The close button reappears only after the skip offset has passed. With skipOffset 5
            // it shows at 6000 ms but not at 5000 ms, because the comparison is strict. It also
            // stays hidden once the guaranteed time is reached or when the campaign hides it.
            if (!guaranteedComplete && (campaign.getSkipOffset() * 1000) < curPosMillis &&
                    !campaign.isTopImageHidden()) {
                topImageButton.startAnimation(fadeInAnimation);
                topImageButton.setVisibility(View.VISIBLE);
            }

            // Before the guaranteed time the countdown is shown, and after it the continue button
            // takes its place.
            if (!guaranteedComplete) {
                timeLeftTextView.startAnimation(fadeInAnimation);
                timeLeftTextView.setVisibility(View.VISIBLE);
            } else {
                continueLayout.startAnimation(fadeInAnimation);
                continueLayout.setVisibility(View.VISIBLE);
            }

            playPauseButton.setVisibility(View.VISIBLE);
            topTextView.setVisibility(View.VISIBLE);

            for (FrameLayout view : gradientOverlays) {
                view.setVisibility(View.VISIBLE);
            }

            // Auto-hide is re-armed only while still inside the guaranteed window and when the
            // last reported state is not 0. After that window the controls stay on screen until
            // the next toggle.
            if (curPosMillis < (campaign.getGuaranteedDuration() * 1000)
                    && handler != null && playerState != 0) {
                handler.postDelayed(autoHideRunnable, getAutoHideDelay());
            }
            controlsHidden = false;
        } else {

            if (handler != null) {
                // Cancelled first so that a pending auto-hide cannot fire after a manual hide and
                // toggle the controls back in.
                handler.removeCallbacks(autoHideRunnable);
            }

            if (!guaranteedComplete) {
                timeLeftTextView.startAnimation(fadeOutAnimation);
                // The close button is faded only when toggleControls would have shown it at this
                // position.
                if ((campaign.getSkipOffset() * 1000) < curPosMillis &&
                        !campaign.isTopImageHidden()) {
                    topImageButton.startAnimation(fadeOutAnimation);
                }
            }
            topTextView.startAnimation(fadeOutAnimation);
            playPauseButton.startAnimation(fadeOutAnimation);
            controlsHidden = true;

            if (guaranteedComplete) {
                continueLayout.startAnimation(fadeOutAnimation);
            }

            for (FrameLayout view : gradientOverlays) {
                view.startAnimation(fadeOutAnimation);
            }
        }
    }

    /**
     * The default delay set by configuration, this delay is used to hide the player's controls
     *
     * @return int delay in milliseconds
     */
    private int getAutoHideDelay() {
        // A custom delay of -1 means the campaign sets none. Campaign customDelay 3 gives 3000 ms;
        // otherwise settings defaultDelay 4 gives 4000 ms; if neither is set the fallback is 5000
        // ms.
        if (campaign != null && campaign.getCustomDelay() != -1) {
            return campaign.getCustomDelay() * 1000;
        } else if (settings != null && settings.getDefaultDelay() != 0) {
            return settings.getDefaultDelay() * 1000;
        } else {
            return 5000;
        }
    }

    /**
     * @param pos
     *     Current position of the media player
     */
    final void reportGuaranteedProgress(final int pos){
        // Works like reportDurationProgress but measures against the guaranteed duration and sends
        // the Guaranteed event types, with its own last-text and last-percent fields.
        try {
            if (campaign == null) {
                return;
            }

            // For example, a 20 s guaranteed duration at pos 10000 gives 10000 / 20000 * 100 =
            // 50.0, formatted "50", which sends the guaranteed midpoint event.
            final double percentComplete = ((double)pos/(campaign.getGuaranteedDuration() * 1000))*100;
            final String newPercent = percentFormat.format(percentComplete);

            if (!lastGuaranteedText.equals(newPercent)) {

                lastGuaranteedText = newPercent;

                switch (newPercent) {
                    case "25":
                        AdEventTracker.track(SdkConfig.getInstance(), campaign,
                                Campaign.EventType.AdVideoGuaranteedFirstQuartile, null, settings, "PlayerFragment");
                        break;
                    case "50":
                        AdEventTracker.track(SdkConfig.getInstance(), campaign,
                                Campaign.EventType.AdVideoGuaranteedMidpoint, null, settings, "PlayerFragment");
                        break;
                    case "75":
                        AdEventTracker.track(SdkConfig.getInstance(), campaign,
                                Campaign.EventType.AdVideoGuaranteedThirdQuartile, null, settings, "PlayerFragment");
                        break;
                    default:
                        // Non-quartile values are tracked only when they exceed the highest
                        // generic guaranteed percent already sent.
                        if (lastGuaranteedPercent < Integer.parseInt(newPercent)) {
                            lastGuaranteedPercent = Integer.parseInt(newPercent);

                            AdEventTracker.track(SdkConfig.getInstance(), campaign,
                                    Campaign.EventType.AdVideoGuaranteedProgressXX, newPercent, settings, "PlayerFragment");
                        }
                        break;
                }
            }
        } catch (NumberFormatException e) {
            Logger.log(false, "PlayerFragment", "checkGuaranteedDuration : NumberFormatException with current Campaign", Logger.LogLevel.LOG_DEV);
            CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
        } catch (Exception e){
            Logger.log(false, "PlayerFragment", "checkGuaranteedDuration : Exception with current Campaign ", Logger.LogLevel.LOG_DEV);
            CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
        }
    }


    /**
     * Method responsible for navigation to the LandingFragment.
     *
     * @throws Exception
     *     Throws Exception if fragment manager cannot make transaction.
     */
    private void navigateToLanding() throws Exception {

        // The VIEWLANDING report needs an app id and a current placement with an id; when any part
        // is missing the report is skipped and navigation still goes ahead.
        if (settings != null && settings.getAppId() != null && BridaNoPlacementManager.getInstance() != null
                && BridaNoPlacementManager.getInstance().getCurrentPlacement() != null
                && BridaNoPlacementManager.getInstance().getCurrentPlacement().getId() != null) {
            ErrorReporter.report(ErrorReporter.ReportType.VIEWLANDING, null, settings.getSessionId(), null, null,
                    BridaNoPlacementManager.getInstance().getCurrentPlacement().getId());
        }

        if(workerFragment != null){
            // Deactivates the worker before this fragment is hidden.
            workerFragment.deactivate();
        }

        // The end state is written before the transaction, so it is already set even if the
        // transaction throws and the caller falls back to handleResult.
        SessionState.getInstance().setEndState(endState.toString());

        // show the landing fragment
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(R.animator.vc__fade_in, R.animator.vc__fade_out);
        // The player is hidden, the container content is replaced by LandingFragment under the tag
        // "landingFragment", and the step goes on the back stack under the same name. The commit
        // is queued rather than run at once, and calling it after state has been saved throws,
        // which callers catch.
        ft.hide(PlayerFragment.this)
                .replace(
                        R.id.vc__container,
                        LandingFragment.newInstance(campaign, settings),
                        // Tag fragment to retrieve it later
                        "landingFragment")
                .addToBackStack("landingFragment")
                .commit();

        // Tracked after the transaction is committed, so a failure in the transaction skips this
        // event.
        AdEventTracker.track(SdkConfig.getInstance(), campaign,
                Campaign.EventType.AdVideoGuaranteedValidate, null, settings, "PlayerFragment");
    }

    /**
     * Called when the guaranteed duration has passed.
     *
     * @param pos
     *         Current position of the media player
     */
    final void onGuaranteedComplete(final int pos){

        // Set first so that the reportGuaranteedProgress call, toggleControls and onTimeUpdate all
        // take their post-guaranteed paths from here on.
        guaranteedComplete = true;

        // Sends the final guaranteed percent for this position before the completion event.
        reportGuaranteedProgress(pos);

        AdEventTracker.track(SdkConfig.getInstance(), campaign,
                Campaign.EventType.AdVideoGuaranteedComplete, null, settings, "PlayerFragment");

        // The countdown and close button are no longer used; the continue button replaces them.
        timeLeftTextView.setVisibility(View.GONE);

        topImageButton.setVisibility(View.GONE);

        if (handler != null) {
            // Any pending hide is cancelled before the overlay is rebuilt, and a new one is armed
            // at the end with a fresh delay.
            handler.removeCallbacks(autoHideRunnable);
        }

        // When the overlay is faded out, the top text and gradients come back so the continue
        // button is not shown alone on the video.
        if (controlsHidden) {

            for (FrameLayout view : gradientOverlays) {
                view.setVisibility(View.VISIBLE);
            }

            topTextView.setVisibility(View.VISIBLE);
            topTextView.startAnimation(fadeInAnimation);

            for (FrameLayout view : gradientOverlays) {
                view.startAnimation(fadeInAnimation);
            }
        }

        continueLayout.setVisibility(View.VISIBLE);
        continueLayout.startAnimation(fadeInAnimation);

        if (handler != null) {
            handler.postDelayed(autoHideRunnable, getAutoHideDelay());
        }

        controlsHidden = false;
    }

    /**
     * Creates an instance of PlayerFragment.
     * @param campaign - Receives a Campaign class.
     * @param settings - Receives a AppSettings class.
     * @return - Returns the PlayerFragment initialized with a Campaign and AppSettings.
     */
    public static PlayerFragment newInstance(Campaign campaign, AppSettings settings) {
        // Packs both objects as Serializable arguments under the keys "campaign" and "settings",
        // which onCreate reads back.
        PlayerFragment fragment = new PlayerFragment();
        Bundle playerArguments = new Bundle();
        playerArguments.putSerializable("campaign", campaign);
        playerArguments.putSerializable("settings", settings);
        fragment.setArguments(playerArguments);
        return fragment;
    }

    /**
     * Binds all views.
     * @param view - receives a View, should be main player view.
     */
    private void bindViews(View view) {
        // Must run before initPlayerViews, which reads every field assigned here.
        progressBar = (ProgressBar) view.findViewById(R.id.vc__progress_bar);
        playPauseButton = (ImageButton) view.findViewById(R.id.vc_play_pause_imageview);
        timeLeftTextView = (TextView) view.findViewById(R.id.vc__time_left_textview);
        continueTextView = (TextView) view.findViewById(R.id.vc__player_continue_textview);
        continueLayout = (RelativeLayout) view.findViewById(R.id.vc__player_continue);
        topImageButton = (ImageButton) view.findViewById(R.id.vc__player_top_imageview);
        topTextView = (TextView) view.findViewById(R.id.vc__player_top_textview);
        // The three gradient layers are kept in one array so show, hide and completion code can
        // animate them together.
        gradientOverlays = new FrameLayout[] {
                (FrameLayout) view.findViewById(R.id.vc__gradient_overlay_child1),
                (FrameLayout) view.findViewById(R.id.vc__gradient_overlay_child2),
                (FrameLayout) view.findViewById(R.id.vc__gradient_overlay_child3)
        };
        AutoSizeText.attach(topTextView);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Stored before branching so initPlayerViews and toggleControls see the latest state.
        playerState = playState;
        if (playState == STATE_PLAYING) {

            if (playPauseButton != null) {
                playPauseButton.setImageDrawable(pauseDrawable);
            }

            // The very first start is not tracked as a play; later starts after a pause are.
            if (settings != null && campaign != null && !firstPlay) {

                AdEventTracker.track(SdkConfig.getInstance(), campaign,
                        Campaign.EventType.AdVideoPlay, null, settings, "PlayerFragment");

            }
            firstPlay = false;

            // Starting or resuming playback re-arms the auto-hide timer.
            if (handler != null) {
                handler.postDelayed(autoHideRunnable, getAutoHideDelay());
            }
        } else {
            // Every state other than playing is treated as a pause: the play icon is shown, a
            // pause event is tracked and auto-hide is cancelled so the controls stay visible.
            if (playPauseButton != null) {
                playPauseButton.setImageDrawable(playDrawable);
            }
            if (settings != null && campaign != null) {
                AdEventTracker.track(SdkConfig.getInstance(), campaign,
                     Campaign.EventType.AdVideoPause, null, settings, "PlayerFragment");
            }
            if (handler != null) {
                handler.removeCallbacks(autoHideRunnable);
            }
        }
    }

    @Override
    public void onPrepared(boolean state) {

    }

    /**
     * Swaps to the play icon and returns what the worker's pauseIfPlaying reports.
     */
    public boolean cancelPlayback() {
        playPauseButton.setImageDrawable(playDrawable);
        return workerFragment.pauseIfPlaying();
    }

    /**
     * Without a worker nothing can resume, so the activity is finished with an ERROR result.
     */
    public void startPlayback(){
        if(playPauseButton !=  null){
            playPauseButton.setImageDrawable(pauseDrawable);
        }
        if(workerFragment != null) {
            workerFragment.resumeIfPaused();
        } else {
            finishActivity(Campaign.PlayerResult.ERROR);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id: the close button cancels, the continue button goes to the
        // landing screen, and the centre button either goes to the landing screen or toggles
        // playback.
        if (v.getId() == topImageButton.getId()) {
            onUserCancel();
        } else if (v.getId() == continueLayout.getId()) {
            try {
                navigateToLanding();
            } catch (Exception e) {
                // Whether or not the activity is still attached, a failed navigation ends the
                // session through handleResult with OK; the crash is reported only when an
                // activity is available.
                if(getActivity() == null){
                    handleResult(Campaign.PlayerResult.OK);
                } else {
                    CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                    handleResult(Campaign.PlayerResult.OK);
                }
            }
        } else if (v.getId() == playPauseButton.getId()) {
            // Once playback has ended past the guaranteed time, the centre button acts as a
            // continue button instead of restarting playback.
            if (guaranteedComplete && playerEnded) {
                try {
                    navigateToLanding();
                } catch (Exception e) {
                    if(getActivity() == null){
                        handleResult(Campaign.PlayerResult.OK);
                    }else{
                        CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                        handleResult(Campaign.PlayerResult.OK);
                    }
                }
            } else {
                if(workerFragment != null){
                    workerFragment.togglePlayback();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other configuration changes are ignored; only an orientation change makes the worker lay
        // out the video again.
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
        // A fresh create means no state is saved yet, so onVideoComplete may commit transactions
        // again.
        stateSaved = false;
        // extract bundle args
        if (getArguments() != null) {
            campaign = (Campaign) getArguments().getSerializable("campaign");
            settings = (AppSettings) getArguments().getSerializable("settings");
            // The impression is tracked only on a first creation, not when the fragment is rebuilt
            // from saved state.
            if (savedInstanceState == null) {
                AdEventTracker.track(SdkConfig.getInstance(), campaign,
                        Campaign.EventType.AdImpression, null, settings, "PlayerFragment");
            }

            // instantiate mute / unmute receiver if mute/unmute events are defined
            if(campaign != null) {
                String unmute = campaign.getEventUrl(Campaign.EventType.AdVideoVolumeUnmute);
                String mute = campaign.getEventUrl(Campaign.EventType.AdVideoVolumeMute);
                // A volume receiver is created only when both the mute and the unmute event URLs
                // exist; onResume and onPause register and unregister it.
                if(unmute != null && mute != null) {
                    volumeReceiver = new VolumeReceiver(campaign, settings);
                }
            }
        }

        // A missing campaign, missing file or unreadable duration all land in the catch below and
        // leave the campaign durations as they are.
        try {

            // Use MediaMetadataRetriever to read the real video duration
            File dir = getActivity().getDir(ImageStore.StorageDir.vc_videos.toString(), Context.MODE_PRIVATE);
            final File mp4Video = new File(dir, campaign.getVideoFileName());

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mp4Video.getAbsolutePath());
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Released right after the duration is read so the retriever keeps no hold on the
            // file.
            retriever.release();
            int videoDurationMillis = Integer.parseInt(durationText);

            // lower the guaranteed duration to the real one when too short video in campaign
            if(videoDurationMillis < campaign.getDuration() * 1000) {
                int videoDurationSec = (int) Math.ceil(videoDurationMillis / 1000.0);
                campaign.setGuaranteedDuration(Math.min(videoDurationSec, campaign.getGuaranteedDuration()));
            }

        } catch (Exception e) {
            Logger.log(false, "PlayerFragment", "Retrieving video duration error : " + e.getMessage(), Logger.LogLevel.LOG_ERROR);
        }

        if (campaign != null) {
            // The guaranteed time may never exceed the campaign duration and is set to it when the
            // duration is unknown. For example, duration 10 with guaranteed 15 becomes 10.
            if (campaign.isDurationUnknown() || campaign.getDuration() < campaign.getGuaranteedDuration()) {
                campaign.setGuaranteedDuration(campaign.getDuration());
            }
        }
        // playerEnded is only restored from the bundle later, in onCreateView, so this branch runs
        // only if the field was already true on this instance.
        if (playerEnded) {
            try {
                navigateToLanding();
            } catch (Exception e) {
                if(getActivity() != null){
                    CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                }
                handleResult(Campaign.PlayerResult.OK);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vc__fragment_player, container, false);

        // Restored before the views are built so later callbacks know whether playback already
        // finished.
        if (savedInstanceState != null) {
            playerEnded = savedInstanceState.getBoolean("player_ended");
        }

        // bind both initialized ui text views
        bindViews(view);

        initPlayerViews();

        // This is the same private storage directory that onCreate reads the video duration from.
        File dir = getActivity().getDir(ImageStore.StorageDir.vc_videos.name(), Context.MODE_PRIVATE);

        //Retrieving all files inside vc_videos folder
        final File[] files = dir.listFiles();

        if(campaign != null){
            // Finding proper video name based on campaign
            for (File file : files) {
                // The regex strips a trailing resolution suffix such as "720p.mp4" from both
                // names, so "clip720p.mp4" on disk matches a campaign name of "clip1080p.mp4"
                // because both reduce to "clip".
                if (file.getName().replaceAll("[0-9]{1,}p.mp4$","")
                        .equals(campaign.getVideoFileName().replaceAll("[0-9]{1,}p.mp4$",""))) {
                    //List only file matching campaign

                    FragmentManager fm = getActivity().getFragmentManager();
                    // The worker is looked up by tag first, so one that already exists is reused
                    // and only pointed at this listener instead of being added again.
                    workerFragment = (PlayerWorkerFragment) fm.findFragmentByTag("player_worker_fragment");

                    // Fragment not defined, then create it
                    if (workerFragment == null) {
                        workerFragment = PlayerWorkerFragment.newInstance(file.getAbsolutePath(), campaign);
                        fm.beginTransaction().add(workerFragment, "player_worker_fragment").commit();
                    }
                    workerFragment.setListener(this);
                }
            }

            // The root view has to be focusable in touch mode and focused to receive key events,
            // which onKey needs to intercept the back key.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(this);
            // save the current orientation
            this.lastOrientation = this.getResources().getConfiguration().orientation;

            return view;
        }else{
            // Without a campaign there is nothing to play, so the error path runs and no view is
            // returned.
            onError();
        }
        return null;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // consume the back key once the guaranteed duration is reached or while the close button is hidden
        return ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (guaranteedComplete || (topImageButton.getVisibility() == View.GONE)));
    }

    @Override
    public void onPause() {
        super.onPause();

        // unregister the volume receiver
        if (volumeReceiver != null && getActivity() != null) {
            // Unregistered here to mirror the registration in onResume, so the receiver is active
            // only while the fragment is resumed.
            getActivity().unregisterReceiver(volumeReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // listen for mute / unmute events
        if(volumeReceiver != null) {
            IntentFilter volumeFilter = new IntentFilter();
            // Only the system volume-change broadcast is listened for; the receiver turns it into
            // mute and unmute tracking.
            volumeFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            if(getActivity() != null) {
                getActivity().registerReceiver(volumeReceiver, volumeFilter);
            }
        }
        // Resuming clears the saved-state flag so transactions may be committed again.
        stateSaved = false;
        // Playback that ended while the fragment was not resumed, for example when auto-close was
        // skipped because state was saved, continues to the landing screen here.
        if (playerEnded) {
            try {
                navigateToLanding();
            } catch (Exception e) {
                if(getActivity() != null){
                    CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                }
                handleResult(Campaign.PlayerResult.OK);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set before the superclass call so any completion callback from now on leaves out the
        // landing transaction.
        stateSaved = true;
        super.onSaveInstanceState(outState);
        // save state
        outState.putBoolean("player_ended", playerEnded);
    }

    @Override
    public void onError() {

        // Recorded first so finishActivity below reports ERROR as the session end state.
        endState = Campaign.PlayerResult.ERROR;

        // report the error
        if (settings != null && settings.getAppId() != null && BridaNoPlacementManager.getInstance() != null
                && BridaNoPlacementManager.getInstance().getCurrentPlacement() != null
                && BridaNoPlacementManager.getInstance().getCurrentPlacement().getId() != null) {
            // The error report carries the app id, a fixed "1505 : Player error" message, and a
            // detail string joining the manager name, device model, SDK level, campaign id and
            // video file name.
            ErrorReporter.report(ErrorReporter.ReportType.ERROR, ErrorReporter.TrackSeverity.Error,
                    settings.getAppId(),
                    "1505 : Player error",
                    "PlayerFragment - " + (BridaNoPlacementManager.getInstance().getName() != null ? BridaNoPlacementManager.getInstance().getName() : "") + " - " +
                    Build.MODEL + " - " + Build.VERSION.SDK_INT + " - " + campaign.getId() + " - " +  campaign.getVideoFileName(),
                    BridaNoPlacementManager.getInstance().getCurrentPlacement().getId());
        }

        AdEventTracker.track(SdkConfig.getInstance(), campaign,
                Campaign.EventType.AdError, null, settings, "PlayerFragment");

        //Remove campaign
        ImageStore.removeCampaign(SessionState.getInstance().getAppContext(), campaign);

        finishActivity(endState);
    }

    @Override
    public void onProgress(int currentPosition) {
        // Once playback has ended, the overlay is no longer toggled.
        if (!playerEnded) {
            toggleControls(currentPosition);
        }
    }

    /**
     * Ends the player according to the given result
     */
    public void handleResult(Campaign.PlayerResult playerResult){
        // A null result is treated as ERROR and goes to finishActivity.
        if (playerResult == null) {
            playerResult = Campaign.PlayerResult.ERROR;
        } else {
            // userCancel or error
            if (playerResult.equals(Campaign.PlayerResult.OK)) {
                // only a campaign with a landing url finishes the activity here
                if (campaign != null && campaign.getLandingUrl() != null) {
                    SessionState.getInstance().setEndState(playerResult.toString());
                    SessionState.getInstance().setResult(playerResult.toString());
                    if(getActivity() != null) {
                        getActivity().finish();
                    }
                }
                return;
            }
        }
        // CANCEL, ERROR and other non-OK results finish the activity through finishActivity.
        finishActivity(playerResult);
    }

    @Override
    public void onUserCancel() {
        // Tracked first, then the end state is set to CANCEL before the activity closes.
        AdEventTracker.track(SdkConfig.getInstance(), campaign,
                Campaign.EventType.AdUserCancel, null, settings, "PlayerFragment");
        endState = Campaign.PlayerResult.CANCEL;
        SessionState.getInstance().setEndState(endState.toString());
        getActivity().finish();
    }

    @Override
    public void onVideoComplete() {
        // When the video ends before the guaranteed mark, one synthetic update one second past the
        // campaign duration goes through onTimeUpdate and the completion runnable runs. With a 30
        // s duration the update is 31000 ms.
        if (!guaranteedComplete) {
            onTimeUpdate((campaign.getDuration() * 1000) + 1000);

            if(getActivity() != null) {
                getActivity().runOnUiThread(new VideoCompleteRunnable(this));
            }
        }
        playerState = STATE_COMPLETED;
        // Set only after the synthetic update above, because onTimeUpdate ignores updates once
        // playerEnded is true.
        playerEnded = true;
        AdEventTracker.track(SdkConfig.getInstance(), campaign,
                Campaign.EventType.AdVideoComplete, null, settings, "PlayerFragment");

        // Auto-close goes straight to the landing screen unless state has been saved. In that case
        // the continue overlay is shown, and onResume later handles the navigation.
        if (campaign != null && campaign.isAutoClose() && !stateSaved) {
            try {
                navigateToLanding();
            } catch (Exception e) {
                if(getActivity() != null) {
                    CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                }
                handleResult(Campaign.PlayerResult.OK);
            }
        } else {
            // Only the continue button remains active after the video ends; the countdown, close
            // and play/pause buttons are removed.
            timeLeftTextView.setVisibility(View.GONE);
            topImageButton.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);

            if (controlsHidden) {
                for (FrameLayout view : gradientOverlays) {
                    view.setVisibility(View.VISIBLE);
                }

                topTextView.setVisibility(View.VISIBLE);
                topTextView.startAnimation(fadeInAnimation);

                for (FrameLayout view : gradientOverlays) {
                    view.startAnimation(fadeInAnimation);
                }
            }

            continueLayout.setVisibility(View.VISIBLE);
            continueLayout.startAnimation(fadeInAnimation);
            controlsHidden = false;
        }
        // No auto-hide is left pending after completion, so the continue overlay stays on screen.
        if (handler != null) {
            handler.removeCallbacks(autoHideRunnable);
        }
    }

    /**
     * Method checks the current player state and calls checks for completion of specific events.
     *
     * @param millis
     *     Current position of the media player
     */
    @Override
    public void onTimeUpdate(int millis) {
        // Nothing UI-related runs once detached, without a campaign, or after the end. Progress
        // reporting at the bottom still runs in all cases.
        if (getActivity() != null && campaign != null && !playerEnded) {
            // Picks one of three UI runnables. With a 15 s guaranteed duration, 10000 ms runs
            // TimeUpdateRunnable; 16000 ms before the guaranteed flag is set runs
            // PlayProgressRunnable; after the flag is set it runs GuaranteedProgressRunnable.
            if (millis <= campaign.getGuaranteedDuration() * 1000) {
                getActivity().runOnUiThread(new TimeUpdateRunnable(this, millis));
            } else if (!guaranteedComplete) {
                getActivity().runOnUiThread(new PlayProgressRunnable(this, millis));
            } else {
                getActivity().runOnUiThread(new GuaranteedProgressRunnable(this, millis));
            }

            // enable top image button if available and hidden
            if ((millis >= campaign.getSkipOffset() * 1000) && !controlsHidden && !guaranteedComplete) {
                if (!campaign.isTopImageHidden()) {
                    topImageButton.setVisibility(View.VISIBLE);
                }
                controlsHidden = false;
            }
        }
        // The full-duration percent is reported on every update, so a synthetic position past the
        // duration can yield a value above 100.
        reportDurationProgress(millis);
    }

    /**
     * Finish current PlayerActivity and set result according to code passed
     *
     * @param playerResult
     *     Enum value for activity result code
     */
    public void finishActivity(Campaign.PlayerResult playerResult) {
        // A null result is stored as ERROR, so SessionState always receives an end state before
        // the activity closes.
        if (playerResult != null) {
            SessionState.getInstance().setEndState(playerResult.toString());
        } else {
            SessionState.getInstance().setEndState(Campaign.PlayerResult.ERROR.toString());
        }
        // A detached fragment only records the end state, since there is no activity to finish.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

}
