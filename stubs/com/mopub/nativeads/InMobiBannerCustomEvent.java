// Stand-in for InMobi's MoPub banner adapter com.mopub.nativeads.InMobiBannerCustomEvent (the
// InMobi SDK is an ad service that is not available here): no InMobi ad ever loads.
package com.mopub.nativeads;

import android.content.Context;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class InMobiBannerCustomEvent extends CustomEventBanner {

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener listener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        MoPubLog.d(getClass().getName() + ": the InMobi SDK is not available");
        listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
    }

    @Override
    protected void onInvalidate() {
    }
}
