// Stand-in for InMobi's MoPub interstitial adapter com.mopub.nativeads.InMobiInterstitialCustomEvent
// (the InMobi SDK is an ad service that is not available here): no InMobi ad ever loads or shows.
package com.mopub.nativeads;

import android.content.Context;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class InMobiInterstitialCustomEvent extends CustomEventInterstitial {

    private CustomEventInterstitialListener listener;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = listener;
        MoPubLog.d(getClass().getName() + ": the InMobi SDK is not available");
        listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
    }

    @Override
    protected void showInterstitial() {
        if (listener != null) {
            listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    protected void onInvalidate() {
        listener = null;
    }
}
