/*
 * Connects an AdZone rewarded ad to MoPub's rewarded video events. checkAndInitializeSdk passes
 * MoPub's GDPR consent state to AdZone. Each load resets the per-ad state, reads the zone ID from
 * the server extras, asks AdZone for a rewarded request with an ad listener, and then attaches a
 * video listener to any request it gets back. Both listeners turn AdZone callbacks into
 * MoPubRewardedVideoManager calls. They share mStarted and mCompleted with showVideo, so each ad
 * reports its start once and its completion once, whichever callback comes first.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renriria.sdk.AdRequest;
import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.GDPRApplies;
import com.renriria.sdk.GDPRConsentChangeListener;
import com.renriria.sdk.GDPRConsentState;
import com.renriria.sdk.RewardedAdRequestListener;
import com.renriria.sdk.VideoRequestListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

/**
 * Adapts AdZone rewarded ads to MoPub's rewarded video events. Every event is reported under
 * mAdZoneID, the ID from the most recent load; its start and its completion once each.
 */
public class AdZoneCustomRewardedVideo extends CustomEventRewardedVideo implements GDPRConsentChangeListener {

    /**
     * Holds the request from the latest load. It is null before a load, after an empty zone ID and
     * after onInvalidate, and hasVideoAvailable and getAdNetworkId check for that null.
     */
    private AdRequest mAdRequest;
    /**
     * Handed to AdZone.Rewarded, so it must be set before requestAdZoneRewarded runs.
     */
    private Activity mActivity;
    private String mAdZoneID;
    /**
     * Set by whichever of showVideo, OnShown or onVideoDidPlay fires first. The other two then
     * return without reporting a start.
     */
    private boolean mStarted;
    /**
     * Set by whichever of shouldRewardUser or onVideoCompleted fires first, so the reward is
     * reported only once.
     */
    private boolean mCompleted;

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Consent is computed from MoPub's personal information manager, and this adapter is
        // passed as the change callback.
        AdZoneUtility.handleGDPR(launcherActivity, this);
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Resetting the flags on every load keeps a finished ad from blocking the next one.
        // Without it, an mCompleted left true by the previous ad would stop this ad's reward from
        // being reported.
        mAdZoneID = null;
        mAdRequest = null;
        mStarted = false;
        mCompleted = false;

        mActivity = activity;

        // When the key is absent, mAdZoneID stays null, and requestAdZoneRewarded reports
        // ADAPTER_CONFIGURATION_ERROR instead of requesting.
        if (serverExtras.containsKey(AdZoneUtility.ADZONE_ID)) {
            mAdZoneID = serverExtras.get(AdZoneUtility.ADZONE_ID);
        }

        // The result is null for a null or empty ID. The video listener is attached only when
        // there is a request to attach it to.
        mAdRequest = requestAdZoneRewarded(mAdZoneID);
        if (mAdRequest != null)
            mAdRequest.setVideoRequestListener(createVideoListener());
    }

    @Override
    @NonNull
    protected String getAdNetworkId() {
        // Returns "" when no request exists, for example after a configuration error or after
        // onInvalidate.
        return mAdRequest != null ? mAdRequest.getAdUnitID() : "";
    }

    @Override
    protected void onInvalidate() {
        // After this, hasVideoAvailable is false, so a later showVideo reports
        // VIDEO_NOT_AVAILABLE.
        mAdRequest = null;
        mActivity = null;
    }

    @Override
    protected boolean hasVideoAvailable() {
        return mAdRequest != null && mAdRequest.isReadyToShow();
    }

    @Override
    protected void showVideo() {
        if (hasVideoAvailable()) {
            MoPubLog.d("Rewarded Ad available. Showing...");
            mAdRequest.Show();
            // The show path can report the start before AdZone's own shown or play callbacks
            // arrive. The shared flag stops those callbacks from reporting it again.
            if (!mStarted) {
                mStarted = true;
                MoPubRewardedVideoManager.onRewardedVideoStarted(AdZoneCustomRewardedVideo.class,
                        mAdZoneID);
            }
        } else {
            // With no ready request, the failure goes out under the current mAdZoneID, which may
            // be null if no ID was configured.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class,
                    mAdZoneID, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            MoPubLog.d("Rewarded Ad is not available.");
        }
    }

    protected AdRequest requestAdZoneRewarded(@NonNull String adZoneId) {
        // TextUtils.isEmpty is true for both null and "", so a missing key and an empty value fail
        // the same way.
        if (TextUtils.isEmpty(adZoneId)) {
            MoPubLog.d(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString() + " AdZone Ad unit ID is null or empty.");
            // The load has cleared mAdRequest, so the network ID is empty.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class,
                    getAdNetworkId(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return null;
        }

        MoPubLog.d("Request Rewarded ad from AdZone custom rewarded, version " + AdZoneUtility.getVersion());
        // A new ad listener is built for each request. Its callbacks read mAdZoneID when they
        // fire, so they report the ID of the latest load.
        return AdZone.Rewarded(mActivity, adZoneId, createAdListener());
    }

    private RewardedAdRequestListener createAdListener() {
        return new RewardedAdRequestListener() {
            @Override
            public void OnLoaded(AdRequest adRequest) {
                MoPubLog.d("Rewarded Ad loaded");
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(AdZoneCustomRewardedVideo.class,
                        mAdZoneID);
            }

            @Override
            public void OnFailed(AdRequest adRequest, AdZoneError adZoneError) {
                MoPubLog.d(adZoneError.toString() + " Rewarded Ad failed.");
                // The AdZone error is mapped to a MoPub code. A null error or any unlisted code
                // maps to UNSPECIFIED.
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class,
                        mAdZoneID, AdZoneUtility.getMoPubError(adZoneError));
            }

            @Override
            public void OnClicked(AdRequest adRequest) {
                MoPubLog.d("Rewarded Ad clicked");
                MoPubRewardedVideoManager.onRewardedVideoClicked(AdZoneCustomRewardedVideo.class,
                        mAdZoneID);
            }

            @Override
            public void OnCollapsed(AdRequest adRequest) {
                MoPubLog.d("Rewarded Ad closed");
                MoPubRewardedVideoManager.onRewardedVideoClosed(AdZoneCustomRewardedVideo.class,
                        mAdZoneID);
            }

            // Expansion has no MoPub counterpart and is ignored.
            @Override
            public void OnExpanded(AdRequest adRequest) {
            }

            @Override
            public void OnShown(AdRequest adRequest) {
                MoPubLog.d("Interstitial Ad shown");
                // Skips the report if showVideo or onVideoDidPlay already marked the start.
                if (mStarted) return;
                mStarted = true;
                MoPubRewardedVideoManager.onRewardedVideoStarted(AdZoneCustomRewardedVideo.class,
                        mAdZoneID);
            }

            @Override
            public void OnShowFailed(AdRequest adRequest, AdZoneError adZoneError) {
                MoPubLog.d("Interstitial Ad show failed");
                // A show failure is reported through the same load-failure callback as OnFailed,
                // with a mapped error code.
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class,
                        mAdZoneID, AdZoneUtility.getMoPubError(adZoneError));
            }

            @Override
            public void shouldRewardUser() {
                MoPubLog.d("Reward user ");
                // Shares mCompleted with onVideoCompleted. Whichever fires first reports a success
                // reward with an empty label and an amount of 0.
                if (mCompleted) return;
                mCompleted = true;
                MoPubRewardedVideoManager.onRewardedVideoCompleted(AdZoneCustomRewardedVideo.class,
                        mAdZoneID, MoPubReward.success("", 0));
            }
        };
    }

    private VideoRequestListener createVideoListener() {
        return new VideoRequestListener() {
            @Override
            public void onVideoLoaded(AdRequest adRequest) {
                // Only logs, because OnLoaded on the ad listener already reports load success.
                MoPubLog.d("Video Ad loaded");
            }

            @Override
            public void onVideoLoadFailed(AdRequest adRequest, AdZoneError adZoneError) {
                MoPubLog.d("Video Ad failed to load");
                // A failed video load is reported to MoPub as a playback error, not a load
                // failure.
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(AdZoneCustomRewardedVideo.class,
                        mAdZoneID, AdZoneUtility.getMoPubError(adZoneError));
            }

            @Override
            public void onVideoCompleted(AdRequest adRequest) {
                MoPubLog.d("Video Ad completed");
                // Same once-only guard as shouldRewardUser. When both callbacks fire, the first
                // one wins and the second returns.
                if (mCompleted) return;
                mCompleted = true;
                MoPubRewardedVideoManager.onRewardedVideoCompleted(AdZoneCustomRewardedVideo.class,
                        mAdZoneID, MoPubReward.success("", 0));
            }

            @Override
            public void onVideoDidPlay(AdRequest adRequest) {
                MoPubLog.d("Video Ad started");
                // Skips the report if showVideo or OnShown already marked the start.
                if (mStarted) return;
                mStarted = true;
                MoPubRewardedVideoManager.onRewardedVideoStarted(AdZoneCustomRewardedVideo.class,
                        mAdZoneID);
            }

            @Override
            public void onVideoPlaybackError(AdRequest adRequest, AdZoneError adZoneError) {
                MoPubLog.d("Video Ad playback error");
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(AdZoneCustomRewardedVideo.class,
                        mAdZoneID, AdZoneUtility.getMoPubError(adZoneError));
            }

            @Override
            public void onVideoCompanionAdShown(AdRequest adRequest) {
                // Companion ad events are logged but not reported to MoPub.
                MoPubLog.d("Companion Ad shown");
            }

            @Override
            public void onVideoCompanionAdFailed(AdRequest adRequest, AdZoneError adZoneError) {
                MoPubLog.d("Companion Ad failed");
            }
        };
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        // No lifecycle events are forwarded to AdZone.
        return null;
    }

    @Override
    public void onGDPRConsentChanged(GDPRConsentState consentState, GDPRApplies consentRule) {
        // Only logs. The new consent state is not sent to AdZone again here.
        MoPubLog.d("Updated GDPR consent information from MoPub");
    }


}
