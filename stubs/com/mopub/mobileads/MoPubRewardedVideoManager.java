// Stand-in for MoPub's com.mopub.mobileads.MoPubRewardedVideoManager (MoPub SDK 5.x, an ad service
// that is not available here): each event a rewarded adapter reports is logged with the adapter's
// class and ad network id, so that the host's side can see it.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;

public class MoPubRewardedVideoManager {

    private MoPubRewardedVideoManager() {
    }

    private static void log(String event, Class<?> customEventClass, String adNetworkId, Object detail) {
        MoPubLog.d(event + " " + customEventClass.getName() + " " + adNetworkId + (detail == null ? "" : " " + detail));
    }

    public static <T extends CustomEventRewardedVideo> void onRewardedVideoLoadSuccess(Class<T> customEventClass,
                                                                                       String adNetworkId) {
        log("onRewardedVideoLoadSuccess", customEventClass, adNetworkId, null);
    }

    public static <T extends CustomEventRewardedVideo> void onRewardedVideoLoadFailure(Class<T> customEventClass,
                                                                                       String adNetworkId, MoPubErrorCode errorCode) {
        log("onRewardedVideoLoadFailure", customEventClass, adNetworkId, errorCode);
    }

    public static <T extends CustomEventRewardedVideo> void onRewardedVideoStarted(Class<T> customEventClass,
                                                                                   String adNetworkId) {
        log("onRewardedVideoStarted", customEventClass, adNetworkId, null);
    }

    public static <T extends CustomEventRewardedVideo> void onRewardedVideoPlaybackError(Class<T> customEventClass,
                                                                                         String adNetworkId, MoPubErrorCode errorCode) {
        log("onRewardedVideoPlaybackError", customEventClass, adNetworkId, errorCode);
    }

    public static <T extends CustomEventRewardedVideo> void onRewardedVideoClicked(Class<T> customEventClass,
                                                                                   String adNetworkId) {
        log("onRewardedVideoClicked", customEventClass, adNetworkId, null);
    }

    public static <T extends CustomEventRewardedVideo> void onRewardedVideoClosed(Class<T> customEventClass,
                                                                                  String adNetworkId) {
        log("onRewardedVideoClosed", customEventClass, adNetworkId, null);
    }

    public static <T extends CustomEventRewardedVideo> void onRewardedVideoCompleted(Class<T> customEventClass,
                                                                                     String adNetworkId, MoPubReward reward) {
        log("onRewardedVideoCompleted", customEventClass, adNetworkId, reward);
    }
}
