package com.renriria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

/**
 * A full-screen ad. It loads in an AdZoneView; Show() hands that view to AdActivity, whose
 * closing comes back as a broadcast. The ad page's reward:// message goes to a
 * RewardedAdRequestListener, and its video:// messages (loaded, loadfailed, completed, didplay,
 * playbackerror, companionshown, companionfailed, with ?error=... where one is told) go to the
 * VideoRequestListener.
 */
public class AdRequest implements AdZoneViewListener, SchemeHandler, SDKBroadcastReceiver.ReceiveCallback {

    private final Context context;
    private final String adUnitID;
    private final AdRequestListener listener;
    /**
     * ACTION_CLOSED names no request, so every registered request receives any close. This one is
     * registered only while shown.
     */
    private final SDKBroadcastReceiver closeReceiver = new SDKBroadcastReceiver(this);
    private VideoRequestListener videoListener;
    private AdRequestState state = AdRequestState.LOADING;

    final AdZoneView view;

    /**
     * The screen showing the ad, set by AdActivity.
     */
    Activity screen;

    AdRequest(Context context, String adUnitID, AdRequestListener listener) {
        this.context = context;
        this.adUnitID = adUnitID;
        this.listener = listener;
        // The view is built and loading starts in the constructor.
        view = new AdZoneView(context, null, null);
        // Handlers are registered before loadAd, so messages sent during loading already reach
        // this request.
        view.coreClient.schemeMessageHandler.registerHandler("reward", this);
        view.coreClient.schemeMessageHandler.registerHandler("video", this);
        view.loadAd(adUnitID, this);
    }

    public boolean isReadyToShow() {
        return state == AdRequestState.READY_TO_SHOW;
    }

    public AdRequestState getAdRequestState() {
        return state;
    }

    public String getAdUnitID() {
        return adUnitID;
    }

    public void setVideoRequestListener(VideoRequestListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Shows the loaded ad full screen.
     * @return false, and nothing is shown, when no ad is ready to show
     */
    public boolean Show() {
        // Loading, failed and shown requests return false. Show works once per OnLoaded.
        if (!isReadyToShow()) {
            return false;
        }
        state = AdRequestState.SHOWN;
        // Registered before the screen starts, so its close cannot be missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(closeReceiver, new IntentFilter(AdActivity.ACTION_CLOSED));
        // A static handoff: AdActivity takes it in onCreate and clears it.
        AdActivity.request = this;
        // NEW_TASK lets a non-Activity context start the screen.
        context.startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        view.showAd();
        return true;
    }

    /**
     * AdActivity has closed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistered first, so only one close is handled per Show.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(closeReceiver);
        screen = null;
        view.clearAd();
        // The collapse reaches the listener only through this broadcast, after the screen is gone.
        listener.OnCollapsed(this);
    }

    @Override
    public void OnLoaded(AdZoneView adView) {
        state = AdRequestState.READY_TO_SHOW;
        listener.OnLoaded(this);
    }

    @Override
    public void OnFailed(AdZoneView adView, AdZoneError error) {
        state = AdRequestState.FAILED;
        listener.OnFailed(this, error);
    }

    @Override
    public void OnClicked(AdZoneView adView) {
        listener.OnClicked(this);
    }

    @Override
    public void OnExpanded(AdZoneView adView) {
        listener.OnExpanded(this);
    }

    /**
     * The ad page asks to close the ad: the screen closes, which reports it.
     */
    @Override
    public void OnCollapsed(AdZoneView adView) {
        // With no screen, before AdActivity is up or after it closed, the request does nothing and
        // reports no collapse.
        if (screen != null) {
            screen.finish();
        }
    }

    @Override
    public void OnShown(AdZoneView adView) {
        listener.OnShown(this);
    }

    @Override
    public void OnShowFailed(AdZoneView adView, AdZoneError error) {
        listener.OnShowFailed(this, error);
    }

    @Override
    public boolean handleMessage(Uri message) {
        if ("reward".equalsIgnoreCase(message.getScheme())) {
            // A reward message counts as handled even when the listener is not a
            // RewardedAdRequestListener.
            if (listener instanceof RewardedAdRequestListener) {
                ((RewardedAdRequestListener) listener).shouldRewardUser();
            }
            return true;
        }
        // Without a video listener, every other message is still reported as handled.
        if (videoListener == null) {
            return true;
        }
        // Parsed before the switch, so every case gets it. A message without ?error= passes null
        // to fromCode.
        AdZoneError error = AdZoneError.fromCode(message.getQueryParameter("error"));
        // Hosts match in any case. A missing host becomes "null" and falls to default.
        switch (String.valueOf(message.getHost()).toLowerCase()) {
            case "loaded":
                videoListener.onVideoLoaded(this);
                break;
            case "loadfailed":
                videoListener.onVideoLoadFailed(this, error);
                break;
            case "completed":
                videoListener.onVideoCompleted(this);
                break;
            case "didplay":
                videoListener.onVideoDidPlay(this);
                break;
            case "playbackerror":
                videoListener.onVideoPlaybackError(this, error);
                break;
            case "companionshown":
                videoListener.onVideoCompanionAdShown(this);
                break;
            case "companionfailed":
                videoListener.onVideoCompanionAdFailed(this, error);
                break;
            default:
                // An unknown host returns false, so the message counts as not handled.
                return false;
        }
        return true;
    }
}
