/*
 * Retained fragment that plays one video URL in a MediaPlayer drawn on the host activity's
 * SurfaceView and reports progress, play state, completion and errors to a PlayerEventListener.
 * newInstance puts the URL and an optional Campaign in the arguments. onCreate reads them and
 * tracks an ad-video-start event, onActivityCreated finds the views, and onStart builds the player
 * and prepares it asynchronously. onPrepared scales the surface, then seeks or starts, and posts a
 * ProgressUpdater on a Handler. Unless the activity is changing configuration, onStop saves the
 * position and releases the player, and the next onStart rebuilds it and resumes by seeking.
 */
package com.bridano.sdkandroid;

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

import com.bridano.sdkandroid.core.AdEventTracker;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.CrashReporter;
import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.PermissionUtil;
import com.bridano.sdkandroid.core.SdkConfig;
import com.bridano.sdkandroid.core.SessionManager;

/**
 * Uses the Media Player, so you can set a video to it
 * Plays the video and reports back.
 */
public class PlayerWorkerFragment extends Fragment implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, View.OnTouchListener {

	// video media player elements
	MediaPlayer mediaPlayer;
	private LinearLayout gradientOverlay;
	private SurfaceView surfaceView;
	private SurfaceHolder.Callback surfaceCallback;
	private String videoPath;
	private int duration;
	/**
	 * -1 means no saved position; any other value makes onPrepared seek there before playing.
	 */
	private int seekPosition = -1;
	/**
	 * Turned off when the user pauses through togglePlayback, which stops onPrepared and
	 * onSeekComplete from auto-starting playback.
	 */
	private boolean playWhenReady = true;
	/**
	 * Cleared by deactivate(); after that, the lifecycle callbacks return early.
	 */
	private boolean active = true;
	Handler handler;
	Runnable progressRunnable;
	private Campaign adCampaign;
	private SurfaceHolder.Callback createSurfaceCallback() {
		return new SurfaceCallback(this);
	}

	// interface to report back events
	PlayerEventListener listener;
	/**
	 * Set false on release and true again in onStart and onPrepared.
	 */
	boolean prepared = true;

	/**
	 * Releases the media player and detaches the surface callback.
	 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			// Stop, reset and release must run in this order before the field is cleared; later
			// calls on a released player would throw. Stop is not allowed while preparing or after
			// an error.
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// reset and release still run
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (surfaceView != null && surfaceView.getHolder() != null) {
			if (surfaceCallback != null) {
				surfaceView.getHolder().removeCallback(surfaceCallback);
			}
		}
		surfaceCallback = null;
		prepared = false;
	}

	/**
	 * This handles all the variations in screen sizes
	 * and orientations to successfully scale the video
	 */
	final void updateVideoLayout()  {

		// Any exception, for example when getActivity() returns null, is reported and then routed
		// to listener.onError(), or finishes the activity when there is no listener.
		try{
			float videoProportion = (float) mediaPlayer.getVideoWidth()
					/ (float) mediaPlayer.getVideoHeight();
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			float screenProportion = (float) screenWidth / (float) screenHeight;

			android.view.ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

			// Example: a 1920x1080 video has a proportion of about 1.78, and a 1080x1920 portrait
			// screen has 0.5625. The video is wider, so the width matches the parent and the
			// height is 1080/1.78, about 607 px. Otherwise the height matches the parent and the
			// width is scaled.
			if (videoProportion > screenProportion) {
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = (int) ((float) screenWidth / videoProportion);
			} else {
				lp.width = (int) (videoProportion * (float) screenHeight);
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			surfaceView.setLayoutParams(lp);           
		} catch (Exception e) {
			CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), adCampaign);

			if (listener != null) {
				listener.onError();
			} else {
				getActivity().finish();
			}
		}
	}

	private void preparePlayer() {            
		try {
			mediaPlayer = new MediaPlayer();            
			// Any exception from here up to prepareAsync ends in the catch block below.
			mediaPlayer.setDataSource(getActivity(), Uri.parse(videoPath));
			mediaPlayer.setOnPreparedListener(this);

			// The wake mode is set only when the WAKE_LOCK permission is held, because setWakeMode
			// needs it.
			if (PermissionUtil.hasPermission("android.permission.WAKE_LOCK", getActivity())) {
				mediaPlayer.setWakeMode(getActivity(), PowerManager.PARTIAL_WAKE_LOCK); 
			}

			mediaPlayer.setOnCompletionListener(this); 
			mediaPlayer.setOnErrorListener(this);                                     
			mediaPlayer.setOnSeekCompleteListener(this);
			// prepareAsync returns immediately; playback continues in onPrepared.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Logger.log(false, "PlayerWorkerFragment", e.getMessage(), Logger.LogLevel.LOG_ERROR);
			CrashReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), adCampaign);

			if (listener != null) {
				listener.onError();
			} else {
				getActivity().finish();
			}
		}
	}

	static final String VIDEO_PATH_KEY = "VIDEO_PATH_KEY";
	static final String AD_VIDEO_START_CAMPAIGN = "AD_VIDEO_START_CAMPAIGN";
	/**
	 * Create a new instance of this worker. Pass it the url to play
	 */
	public static PlayerWorkerFragment newInstance(String videoUrl, Campaign adVideoStartCampaign) {
		PlayerWorkerFragment pwf = new PlayerWorkerFragment();
		Bundle args = new Bundle();
		args.putString(VIDEO_PATH_KEY, videoUrl);

		// The campaign is optional; onCreate checks whether the key is present before reading it.
		if (adVideoStartCampaign != null) {
			args.putSerializable(AD_VIDEO_START_CAMPAIGN, adVideoStartCampaign);
		}

		pwf.setArguments(args);
		return pwf;
	}

	public boolean pauseIfPlaying() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			return true;
		} else {
			return false;
		}
	}

	public void resumeIfPaused() {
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

		if (!active) {
			return;
		}

		surfaceView = (SurfaceView) getActivity().findViewById(R.id.vc__surfaceview);

		gradientOverlay = (LinearLayout) getActivity().findViewById(R.id.vc__gradient_overlay);
		// A missing overlay is logged at dev level, and setup continues without a touch listener.
		try {
			gradientOverlay.setOnTouchListener(this);
		} catch (Exception e) {
			Logger.log(false, "PlayerWorkerFragment","ShadowLayoutMain is null. Can't add a Touch listener. Exception : \n" + Log.getStackTraceString(e) , Logger.LogLevel.LOG_DEV);
		}


		// A retained fragment keeps its callback across recreation; it goes on the new surface.
		if (surfaceView != null && surfaceView.getHolder() != null) {
			if (surfaceCallback == null)
				surfaceCallback = createSurfaceCallback();
			surfaceView.getHolder().addCallback(surfaceCallback);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (listener != null) {
			listener.onVideoComplete();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!active) {
			return;
		}

		// Retaining the instance keeps this fragment and its player across configuration changes.
		// As a result onCreate, and with it the start event below, does not run again on rotation.
		setRetainInstance(true);
		if (getArguments()!=null) {
			videoPath = getArguments().getString(VIDEO_PATH_KEY);

			if (getArguments().containsKey(AD_VIDEO_START_CAMPAIGN)) {
				adCampaign = (Campaign) getArguments().getSerializable(AD_VIDEO_START_CAMPAIGN);
				// The start event is tracked only when a session with an id exists.
				if (SessionManager.getInstance() != null && SessionManager.getInstance().getSessionId() != null) {
					AdEventTracker.trackEvent(SdkConfig.getInstance(),
							adCampaign,
							Campaign.EventType.AdVideoStart,
							null,
							SessionManager.getInstance().getSessionId(),
							"PlayerWorkerFragment");
				}
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {            
		if (listener != null) {
			listener.onError();
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;                
	}


	@Override
	public void onPause() { 
		super.onPause();
		if (surfaceView != null) {
			surfaceView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp == null) {
			if (listener != null) {
				listener.onError();
			}
			return;
		}

		duration = mp.getDuration();
		if (surfaceView != null) {
			updateVideoLayout();
		}            

		// A position saved in onStop is restored first; playback then starts in onSeekComplete if
		// playWhenReady is set.
		if (seekPosition != -1) {
			mp.seekTo(seekPosition);
		} else if(playWhenReady){
			mp.start();
			if (listener != null) {
				// 1 reports playing and 0 reports paused, matching togglePlayback.
				listener.onPlayStateChanged(1);
			}
		}

		prepared = true;

		// A new Handler is created on each prepare, bound to the looper of the calling thread.
		handler = new Handler();
		progressRunnable = new ProgressUpdater(this);
		handler.post(progressRunnable);

		if (listener != null) {
			listener.onPrepared(true);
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
		if(playWhenReady){
			mp.start();
			if (listener != null) {
				listener.onPlayStateChanged(1);
			}
		}
	}

	@Override
	public void onStart() {            
		super.onStart();
		if (!active) {
			return;
		}

		prepared = true;
		// After a retained configuration change the player still exists and is reused, so no new
		// one is built.
		if (mediaPlayer == null) {
			preparePlayer();
			// The callback is attached here only if onActivityCreated did not already attach one.
			if (surfaceView != null && surfaceView.getHolder() != null && surfaceCallback == null) {
				surfaceCallback = createSurfaceCallback();
				surfaceView.getHolder().addCallback(surfaceCallback);
			}
		}            
	}


	@Override
	public void onStop() {
		super.onStop();
		if (!active) {
			return;
		}

		// During a configuration change the player is kept alive. Otherwise, for example after
		// stopping at 12000 ms, seekPosition becomes 12000 and the next onPrepared seeks there.
		if (! getActivity().isChangingConfigurations()) {
			if (mediaPlayer  != null) {                
				seekPosition = mediaPlayer.getCurrentPosition();
				prepared = false;
			} else {
				seekPosition = -1;
			}
			releasePlayer();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.performClick();
		if (gradientOverlay != null && v.getId() == gradientOverlay.getId()) {
			if (mediaPlayer != null) {
				// A touch on the overlay reports the current position while it is below the
				// duration. The method returns false so the touch is not consumed.
				if(mediaPlayer.getCurrentPosition() < duration && listener != null) {
					listener.onProgress(mediaPlayer.getCurrentPosition());
				}
			}

		}
		return false;
	}

	public void deactivate() {
		active = false;
		// The player is released immediately, and the cleared flag keeps later lifecycle calls
		// from rebuilding it.
		releasePlayer();
	}

	public void togglePlayback() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				// playWhenReady records the user's choice, so a later prepare or seek follows it.
				playWhenReady = false;
				mediaPlayer.pause();
				if (listener != null) {
					listener.onPlayStateChanged(0);
				}
			} else {
				playWhenReady = true;
				mediaPlayer.start();
				if (listener != null) {
					listener.onPlayStateChanged(1);
				}
			}
		}
	}

	public void setListener(PlayerEventListener listener) {
		this.listener = listener;
	}
}
