// Stand-in for InMobi's MoPub rewarded video adapter com.mopub.nativeads.InMobiRewardedCustomEvent
// (the InMobi SDK is an ad service that is not available here): no InMobi video ever loads. Events
// are reported under the runtime class, so that a subclass MoPub loads by name gets them.
package com.mopub.nativeads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.Map;

public class InMobiRewardedCustomEvent extends CustomEventRewardedVideo {

    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras,
                                            Map<String, String> serverExtras) {
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
                                          Map<String, String> serverExtras) {
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(getClass(), getAdNetworkId(),
                MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
    }

    @Override
    protected String getAdNetworkId() {
        return "";
    }

    @Override
    protected void onInvalidate() {
    }

    @Override
    protected boolean hasVideoAvailable() {
        return false;
    }

    @Override
    protected void showVideo() {
        MoPubRewardedVideoManager.onRewardedVideoPlaybackError(getClass(), getAdNetworkId(),
                MoPubErrorCode.VIDEO_NOT_AVAILABLE);
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }
}
