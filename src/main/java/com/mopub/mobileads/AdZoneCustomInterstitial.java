/*
 * Adapts the AdZone SDK's interstitial request to the MoPub custom event interstitial contract.
 * loadInterstitial records the context, listener and ad unit ID, then registers this object with
 * AdZoneUtility.handleGDPR. The request itself starts in onGDPRConsentChanged, which stores the
 * returned AdRequest in mAdRequest. showInterstitial later shows that request, and the listener
 * from createAdListener maps the SDK's load, click, close, show and failure events onto MoPub
 * callbacks. mShown is shared by showInterstitial and the OnShown callback, so MoPub hears of a
 * show only once per load.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renriria.sdk.AdRequest;
import com.renriria.sdk.AdRequestListener;
import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.GDPRApplies;
import com.renriria.sdk.GDPRConsentChangeListener;
import com.renriria.sdk.GDPRConsentState;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class AdZoneCustomInterstitial extends CustomEventInterstitial implements GDPRConsentChangeListener{

    private CustomEventInterstitialListener mEventListener;
    private AdRequest mAdRequest;
    private Context mContext;
    /**
     * Reset on each consent callback, so that every new request can report one show.
     */
    private boolean mShown;
    /**
     * Stays null when the server extras lack the AdZone ID key, and is read only once consent is
     * handled.
     */
    String adZoneAdUnitId = null;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.mContext = context;
        this.mEventListener = customEventInterstitialListener;

        if(serverExtras.containsKey(AdZoneUtility.ADZONE_ID))
            adZoneAdUnitId = serverExtras.get(AdZoneUtility.ADZONE_ID);

        // Nothing is requested here. mContext and adZoneAdUnitId must be set first, because
        // onGDPRConsentChanged reads both.
        AdZoneUtility.handleGDPR(mContext, this);

    }

    @Override
    public void showInterstitial() {
       try {
            // Showing needs a request that exists and reports itself ready. Otherwise the state is
            // logged and control falls through to the failure report below.
            if (mAdRequest != null && mAdRequest.isReadyToShow()) {
                // When Show returns false the return is skipped, so that case is also reported as
                // an UNSPECIFIED failure.
                if (mAdRequest.Show()) {
                    if (mEventListener != null && !mShown) {
                        // Reported here or from the OnShown callback, whichever comes first.
                        mShown = true;
                        mEventListener.onInterstitialShown();
                    }
                    return;
                }
            } else {
                if (mAdRequest == null) {
                    MoPubLog.d("Interstitial Ad is in invalid state, failed to Show");
                } else {
                    MoPubLog.d("Interstitial Ad is in invalid state - " + mAdRequest.getAdRequestState().toString() + ", failed to Show");
                }
            }
        } catch (Exception ex) {
            MoPubLog.d("Failed to show Interstitial Ad, " + ex.getMessage());
        }

        // Reached on every path that did not show the ad, including caught exceptions.
        if (mEventListener != null) {
            mEventListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    protected void onInvalidate() {
        // After invalidation, showInterstitial finds no request and reports a failure.
        mAdRequest = null;
    }

    protected AdRequest requestAdZoneInterstitial(@NonNull String adZoneId) {
        // When a listener is set, an empty or null ID is reported as a configuration error and
        // null is returned. mAdRequest then stays null and no request is made.
        if (TextUtils.isEmpty(adZoneId) && mEventListener != null) {
            mEventListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return null;
        }
        MoPubLog.d("Request Interstitial Ad from AdZone custom interstitial, version " + AdZoneUtility.getVersion());
        // The returned AdRequest is what showInterstitial later checks for readiness and shows.
        return AdZone.Interstitial(mContext, adZoneId, createAdListener());
    }

    private AdRequestListener createAdListener() {
        return new AdRequestListener() {
            @Override
            public void OnLoaded(@NonNull AdRequest adRequest) {
                MoPubLog.d("Interstitial Ad loaded");
                if (mEventListener != null) {
                    mEventListener.onInterstitialLoaded();
                }
            }

            @Override
            public void OnFailed(@NonNull AdRequest adRequest, @NonNull AdZoneError error) {
                MoPubLog.d(error.toString() + " Interstitial Ad failed");
                if (mEventListener != null) {
                    mEventListener.onInterstitialFailed(AdZoneUtility.getMoPubError(error));
                }
            }

            @Override
            public void OnClicked(@NonNull AdRequest adRequest) {
                MoPubLog.d("Interstitial Ad clicked");
                if (mEventListener != null) {
                    mEventListener.onInterstitialClicked();
                }
            }

            @Override
            public void OnExpanded(@NonNull AdRequest adRequest) {
            }

            @Override
            public void OnCollapsed(@NonNull AdRequest adRequest) {
                // Closing the ad is reported to MoPub as a dismissal.
                MoPubLog.d("Interstitial Ad closed");
                if (mEventListener != null) {
                    mEventListener.onInterstitialDismissed();
                }
            }

            @Override
            public void OnShown(@NonNull AdRequest adRequest) {
                MoPubLog.d("Interstitial Ad shown");
                if (mEventListener != null && !mShown) {
                    mShown = true;
                    mEventListener.onInterstitialShown();
                }
            }

            @Override
            public void OnShowFailed(@NonNull AdRequest adRequest, @NonNull AdZoneError error) {
                MoPubLog.d("Interstitial Ad show failed");
                if (mEventListener != null) {
                    mEventListener.onInterstitialFailed(AdZoneUtility.getMoPubError(error));
                }
            }
        };
    }

    @Override
    public void onGDPRConsentChanged(GDPRConsentState gdprConsentState, GDPRApplies gdprApplies) {
        //continue AdZone ad request once the GDPR consent is handled
        mShown = false;
        // Replaces any earlier request. The result is null when the ID was rejected above.
        mAdRequest = requestAdZoneInterstitial(adZoneAdUnitId);
    }
}
