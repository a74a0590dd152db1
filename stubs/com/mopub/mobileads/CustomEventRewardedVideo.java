// Stand-in for MoPub's com.mopub.mobileads.CustomEventRewardedVideo (MoPub SDK 5.x, an ad service
// that is not available here): only what the adapters use. Adapters report their events through
// MoPubRewardedVideoManager.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

/** A rewarded video ad network adapter that MoPub loads by class name. */
public abstract class CustomEventRewardedVideo {

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras,
                                                     Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
                                                   Map<String, String> serverExtras) throws Exception;

    protected abstract String getAdNetworkId();

    protected abstract void onInvalidate();

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    protected abstract LifecycleListener getLifecycleListener();
}
