package com.renriria.sdk;

/**
 * Events of the video in an AdRequest's ad, as its page reports them.
 */
public interface VideoRequestListener {

    void onVideoLoaded(AdRequest adRequest);

    void onVideoLoadFailed(AdRequest adRequest, AdZoneError error);

    void onVideoCompleted(AdRequest adRequest);

    void onVideoDidPlay(AdRequest adRequest);

    void onVideoPlaybackError(AdRequest adRequest, AdZoneError error);

    void onVideoCompanionAdShown(AdRequest adRequest);

    void onVideoCompanionAdFailed(AdRequest adRequest, AdZoneError error);
}
