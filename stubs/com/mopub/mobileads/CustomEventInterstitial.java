// Stand-in for MoPub's com.mopub.mobileads.CustomEventInterstitial (MoPub SDK 5.x, an ad service
// that is not available here): only what the adapters use.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/** An interstitial ad network adapter that MoPub loads by class name. */
public abstract class CustomEventInterstitial {

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();

    /** What an adapter tells MoPub about its interstitial. */
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }
}
