/*
 * Adapts the AdZone SDK's banner view to the MoPub custom event banner contract. loadBanner checks
 * the width and height extras, builds an AdZoneView of the matching expandable type and hands off
 * to requestAdZone. requestAdZone waits for AdZoneUtility's GDPR consent callback before it starts
 * the load. The listener built by createAdListener turns each AdZoneView event into the matching
 * MoPub banner callback, and shows the ad as soon as it loads. mAdView is shared across these
 * steps: onInvalidate clears and nulls it, which stops a consent callback that arrives later from
 * starting a load.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.AdZoneExpandableType;
import com.renriria.sdk.AdZoneView;
import com.renriria.sdk.AdZoneViewListener;
import com.renriria.sdk.GDPRApplies;
import com.renriria.sdk.GDPRConsentChangeListener;
import com.renriria.sdk.GDPRConsentState;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class AdZoneCustomBanner extends CustomEventBanner {
    private AdZoneView mAdView = null;
    private CustomEventBannerListener mEventListener;
    /**
     * Stays null when the server extras lack the AdZone ID key.
     */
    private String adZoneAdUnitId = null;

    @Override
    protected void loadBanner(Context context, final CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Stored first so that the configuration failures below can be reported.
        this.mEventListener=customEventBannerListener;

        if(serverExtras.containsKey(AdZoneUtility.ADZONE_ID))
            adZoneAdUnitId = serverExtras.get(AdZoneUtility.ADZONE_ID);

        // Width and height must both be Integer values: for example 320 and 50 boxed as Integer
        // pass, while a missing key or a Long value fails with a configuration error.
        if(!validateLocalExtras(localExtras)){
            this.mEventListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // These casts cannot fail, because validateLocalExtras has just checked both types.
        AdZoneExpandableType adSize = AdZoneExpandableType.expandableFromSize(((Integer) localExtras.get("com_mopub_ad_width")),
                ((Integer) localExtras.get("com_mopub_ad_height")));

        // A null type means the width and height match no expandable AdZone size.
        if(adSize == null) {
            mEventListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // The view must exist before requestAdZone runs, because that method takes its context
        // from mAdView.
        mAdView = new AdZoneView(context, null, adSize);
        requestAdZone(adZoneAdUnitId);

    }

    @Override
    protected void onInvalidate() {
        if (mAdView != null) {
            mAdView.clearAd();
        }
        // Nulled even when it was already null, so a later consent callback requests nothing.
        mAdView = null;
    }

    private void requestAdZone(@NonNull final String adZoneId) {
        MoPubLog.d("Request Ad from AdZone custom banner, version " + AdZoneUtility.getVersion());

        try {
            // The actual load is deferred to this consent callback. If handleGDPR throws, the
            // catch below reports a configuration error instead.
            AdZoneUtility.handleGDPR(mAdView.getContext(), new GDPRConsentChangeListener() {
                @Override
                public void onGDPRConsentChanged(GDPRConsentState consentState, GDPRApplies applies) {
                    //continue AdZone ad request once the GDPR consent is handled
                    if (mAdView != null)
                        mAdView.loadAd(adZoneId, createAdListener());
                }
            });

        }catch (Exception ex) {
            MoPubLog.d("Ad request rejected " );
            if (mEventListener != null) {
                mEventListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    private AdZoneViewListener createAdListener() {
        return new AdZoneViewListener() {
            @Override
            public void OnLoaded(@NonNull AdZoneView adView) {
                MoPubLog.d("Ad loaded");
                // shows Ad automatically after it has been loaded
                adView.showAd();
                // The loaded view itself is handed to MoPub as the banner to display.
                if (mEventListener != null)
                    mEventListener.onBannerLoaded(adView);
            }

            @Override
            public void OnFailed(@NonNull AdZoneView adView, @NonNull AdZoneError error) {
                MoPubLog.d( error.toString()+ " Ad failed");
                if (mEventListener != null)
                    mEventListener.onBannerFailed(AdZoneUtility.getMoPubError(error));
            }

            @Override
            public void OnClicked(@NonNull AdZoneView adView) {
                MoPubLog.d("Ad clicked");
                if (mEventListener != null)
                    mEventListener.onBannerClicked();
            }

            @Override
            public void OnExpanded(@NonNull AdZoneView adView) {
                MoPubLog.d("Ad expanded " );
                if (mEventListener != null) {
                    mEventListener.onBannerExpanded();
                }
            }

            @Override
            public void OnCollapsed(@NonNull AdZoneView adView) {
                MoPubLog.d("Ad closed");
                if (mEventListener != null)
                    mEventListener.onBannerCollapsed();

            }

            @Override
            public void OnShown(@NonNull AdZoneView adView) {
                // Shown events are only logged, and MoPub gets no callback for them.
                MoPubLog.d("Ad shown");
            }

            @Override
            public void OnShowFailed(@NonNull AdZoneView adView, @NonNull AdZoneError error) {
                // A show failure after a successful load is still reported as a banner failure,
                // mapped through getMoPubError.
                MoPubLog.d("Ad show failed ");
                if (mEventListener != null) {
                    mEventListener.onBannerFailed(AdZoneUtility.getMoPubError(error));
                }
            }
        };
    }

    /**
     * Returns true only when both size extras are present as Integer values, and false for a null
     * map.
     */
    boolean validateLocalExtras(@NonNull Map<String, Object> localExtras) {
        if (localExtras == null)
            return false;

        if (!(localExtras.get("com_mopub_ad_width") instanceof Integer) ||
                !(localExtras.get("com_mopub_ad_height") instanceof Integer)) {
            return false;
        }
        return true;
    }

}
