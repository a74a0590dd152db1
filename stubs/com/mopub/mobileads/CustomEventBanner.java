// Stand-in for MoPub's com.mopub.mobileads.CustomEventBanner (MoPub SDK 5.x, an ad service that
// is not available here): only what the adapters use.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/** A banner ad network adapter that MoPub loads by class name. */
public abstract class CustomEventBanner {

    protected abstract void loadBanner(Context context, CustomEventBannerListener listener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();

    /** What an adapter tells MoPub about its banner. */
    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();

        void onBannerExpanded();

        void onBannerCollapsed();
    }
}
