package com.mopub.mobileads;

import static com.mopub.mobileads.LatestWebView.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.renriria.sdk.AdActivity;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.AdZonePrivacyManager;
import com.renriria.sdk.GDPRConsentChangeListener;
import com.renriria.sdk.GDPRConsentState;
import com.renriria.sdk.Recorder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Plays MoPub: adapters are made by class name, loaded, shown and invalidated, and their events read. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LatestWebView.class)
public class AdZoneAdaptersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Each call on the listener lands in events as its method name and arguments, the form the
     * assertions compare.
     */
    private final Object mopub = Recorder.listener(events, CustomEventBannerListener.class,
            CustomEventInterstitialListener.class, GDPRConsentChangeListener.class);

    @After
    public void forgetPersonalInfo() {
        // The manager is static MoPub state. Without this reset, the DENIED expected first in
        // errorsAndConsentMapToMoPubs would depend on test order.
        MoPub.setPersonalInformationManager(null);
    }

    private static Object create(String className) throws Exception {
        // MoPub makes adapters by class name in this way, so each needs a no-argument constructor
        // reachable from here.
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static Map<String, String> zone(String id) {
        return Collections.singletonMap(AdZoneUtility.ADZONE_ID, id);
    }

    private static Map<String, Object> size(Object width, Object height) {
        Map<String, Object> localExtras = new HashMap<>();
        // The values must be Integers: "320" as a String is refused as a configuration error.
        localExtras.put("com_mopub_ad_width", width);
        localExtras.put("com_mopub_ad_height", height);
        return localExtras;
    }

    /** The rewarded video events MoPubRewardedVideoManager was given. */
    private static List<String> rewardedEvents() {
        List<String> reported = new ArrayList<>();
        // Rewarded events reach the rewarded video manager rather than a listener here, so they
        // are read back from the MoPub log tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoPub")) {
            if (item.msg.startsWith("onRewardedVideo")) {
                reported.add(item.msg);
            }
        }
        return reported;
    }

    /** The full-screen ad that the SDK asked Android to start, closed by the user. */
    private void showAndClose() {
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // This counts as a click on the full-screen ad.
        navigate("https://advertiser.example/offer");
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Runs what closing the activity posted, so the dismissed or closed event is in before the
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bannerLoadsAndPassesOnThePageEvents() throws Exception {
        CustomEventBanner banner = (CustomEventBanner) create("com.mopub.mobileads.AdZoneCustomBanner");
        banner.loadBanner(app, (CustomEventBannerListener) mopub, size(320, 50), zone("banner-zone"));
        WebView view = LatestWebView.latest();
        // The core page reports first, then the ad page. Loaded is expected only after both.
        navigate("fm://loadsuccess");
        navigate("fm://loadadsuccess");
        assertEquals(View.VISIBLE, view.getVisibility());
        navigate("adzone://expand");
        navigate("adzone://collapse");
        // Once shown, a plain web link is reported as a click.
        navigate("https://advertiser.example/offer");
        banner.onInvalidate();

        assertEquals(Arrays.asList("onBannerLoaded", "onBannerExpanded", "onBannerCollapsed", "onBannerClicked"), events);
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void bannerSizeIdAndPageFailuresReachMoPub() throws Exception {
        CustomEventBanner banner = (CustomEventBanner) create("com.mopub.mobileads.AdZoneCustomBanner");
        CustomEventBannerListener listener = (CustomEventBannerListener) mopub;
        // The next four fail at load: no size, a String width, 320x480 (no banner size), and no
        // zone id. 728x90 loads, and only the page's 30403 fails it.
        banner.loadBanner(app, listener, new HashMap<>(), zone("banner-zone"));
        banner.loadBanner(app, listener, size("320", 50), zone("banner-zone"));
        banner.loadBanner(app, listener, size(320, 480), zone("banner-zone"));
        ((CustomEventBanner) create("com.mopub.mobileads.AdZoneCustomBanner"))
                .loadBanner(app, listener, size(300, 250), Collections.emptyMap());
        banner.loadBanner(app, listener, size(728, 90), zone("banner-zone"));
        navigate("fm://loadadfailure?error=30403");

        assertEquals(Arrays.asList("onBannerFailed ADAPTER_CONFIGURATION_ERROR", "onBannerFailed ADAPTER_CONFIGURATION_ERROR",
                "onBannerFailed ADAPTER_CONFIGURATION_ERROR", "onBannerFailed ADAPTER_CONFIGURATION_ERROR",
                "onBannerFailed SERVER_ERROR"), events);
    }

    @Test
    public void interstitialLoadsShowsAndIsDismissed() throws Exception {
        CustomEventInterstitial interstitial = (CustomEventInterstitial) create("com.mopub.mobileads.AdZoneCustomInterstitial");
        interstitial.loadInterstitial(app, (CustomEventInterstitialListener) mopub, new HashMap<>(), zone("interstitial-zone"));
        navigate("fm://loadsuccess");
        navigate("fm://loadadsuccess");
        interstitial.showInterstitial();
        showAndClose();

        assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialShown",
                "onInterstitialClicked", "onInterstitialDismissed"), events);
    }

    @Test
    public void interstitialFailsWhenNotReadyInvalidatedOrWithoutAnId() throws Exception {
        CustomEventInterstitial interstitial = (CustomEventInterstitial) create("com.mopub.mobileads.AdZoneCustomInterstitial");
        CustomEventInterstitialListener listener = (CustomEventInterstitialListener) mopub;
        interstitial.loadInterstitial(app, listener, new HashMap<>(), zone("interstitial-zone"));
        // Showing before anything has loaded fails as UNSPECIFIED, and so does showing after
        // onInvalidate.
        interstitial.showInterstitial();
        navigate("fm://loadsuccess");
        navigate("fm://loadadsuccess");
        interstitial.onInvalidate();
        interstitial.showInterstitial();
        // An empty zone id counts as missing.
        interstitial.loadInterstitial(app, listener, new HashMap<>(), zone(""));
        interstitial.loadInterstitial(app, listener, new HashMap<>(), zone("interstitial-zone"));
        navigate("fm://loadfailure?error=30600");

        assertEquals(Arrays.asList("onInterstitialFailed UNSPECIFIED", "onInterstitialLoaded", "onInterstitialFailed UNSPECIFIED",
                "onInterstitialFailed ADAPTER_CONFIGURATION_ERROR", "onInterstitialFailed NO_CONNECTION"), events);
    }

    @Test
    public void rewardedVideoEventsReachMoPubRewardedVideoManager() throws Exception {
        CustomEventRewardedVideo rewarded = (CustomEventRewardedVideo) create("com.mopub.mobileads.AdZoneCustomRewardedVideo");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        rewarded.checkAndInitializeSdk(activity, new HashMap<>(), zone("rewarded-zone"));
        rewarded.loadWithSdkInitialized(activity, new HashMap<>(), zone("rewarded-zone"));
        navigate("fm://loadsuccess");
        navigate("fm://loadadsuccess");
        assertTrue(rewarded.hasVideoAvailable());
        rewarded.showVideo();
        // A playback error is reported, and the ad still goes on to completion.
        navigate("video://playbackerror?error=30601");
        navigate("video://completed");
        navigate("reward://user");
        showAndClose();

        // Rewarded events name the adapter class and the zone id, separated by a space.
        String adapter = AdZoneCustomRewardedVideo.class.getName() + " rewarded-zone";
        // The video's end and the reward complete it once.
        assertEquals(Arrays.asList("onRewardedVideoLoadSuccess " + adapter, "onRewardedVideoStarted " + adapter,
                "onRewardedVideoPlaybackError " + adapter + " INTERNAL_ERROR",
                "onRewardedVideoCompleted " + adapter + " reward '' 0", "onRewardedVideoClicked " + adapter,
                "onRewardedVideoClosed " + adapter), rewardedEvents());
    }

    @Test
    public void rewardedVideoFailsWhenNothingIsReadyOrWithoutAnId() throws Exception {
        CustomEventRewardedVideo rewarded = (CustomEventRewardedVideo) create("com.mopub.mobileads.AdZoneCustomRewardedVideo");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        rewarded.loadWithSdkInitialized(activity, new HashMap<>(), zone(""));
        rewarded.showVideo();

        String adapter = AdZoneCustomRewardedVideo.class.getName();
        // The double space comes from the empty zone id.
        assertEquals(Arrays.asList("onRewardedVideoLoadFailure " + adapter + "  ADAPTER_CONFIGURATION_ERROR",
                "onRewardedVideoLoadFailure " + adapter + "  VIDEO_NOT_AVAILABLE"), rewardedEvents());
    }

    @Test
    public void errorsAndConsentMapToMoPubs() {
        for (String mapping : new String[] {"E_30401 UNSPECIFIED", "E_30500 UNSPECIFIED", "E_30402 INTERNAL_ERROR",
                "E_30501 INTERNAL_ERROR", "E_30601 INTERNAL_ERROR", "E_30403 SERVER_ERROR",
                "E_30400 ADAPTER_CONFIGURATION_ERROR", "E_30600 NO_CONNECTION", "E_30107 UNSPECIFIED"}) {
            // Each entry is the AdZone error name, a space, then the MoPub code it must map to.
            String[] codes = mapping.split(" ");
            assertEquals(mapping, MoPubErrorCode.valueOf(codes[1]), AdZoneUtility.getMoPubError(AdZoneError.valueOf(codes[0])));
        }

        // With no personal info manager set, consent is DENIED.
        assertEquals(GDPRConsentState.DENIED, AdZoneUtility.getGDPRConsentState());
        MoPub.setPersonalInformationManager(new PersonalInfoManager(null, false));
        assertEquals(GDPRConsentState.ACCEPTED, AdZoneUtility.getGDPRConsentState());
        MoPub.setPersonalInformationManager(new PersonalInfoManager(true, true));
        assertEquals(GDPRConsentState.ACCEPTED, AdZoneUtility.getGDPRConsentState());
        MoPub.setPersonalInformationManager(new PersonalInfoManager(true, false));
        AdZoneUtility.handleGDPR(app, (GDPRConsentChangeListener) mopub);

        // handleGDPR reports one change and leaves the shared AdZonePrivacyManager at DENIED.
        assertEquals(Arrays.asList("onGDPRConsentChanged DENIED UNKNOWN"), events);
        assertEquals(GDPRConsentState.DENIED, AdZonePrivacyManager.getSharedInstance().getGDPRConsentState());
    }

    @Test
    public void inMobiAdaptersLoadByNameAndReportAsTheirParents() throws Exception {
        ((CustomEventBanner) create("io.voodoo.customadapter.inmobi.InMobiBannerCustomEvent"))
                .loadBanner(app, (CustomEventBannerListener) mopub, size(320, 50), zone("banner-zone"));
        ((CustomEventInterstitial) create("io.voodoo.customadapter.inmobi.InMobiInterstitialCustomEvent"))
                .loadInterstitial(app, (CustomEventInterstitialListener) mopub, new HashMap<>(), zone("interstitial-zone"));
        ((CustomEventRewardedVideo) create("io.voodoo.customadapter.inmobi.InMobiRewardedCustomEvent"))
                .loadWithSdkInitialized(Robolectric.buildActivity(Activity.class).get(), new HashMap<>(), zone("rewarded-zone"));

        // Even with a zone id under ADZONE_ID, these classes fail with a configuration error, and
        // the rewarded one reports under its own class name.
        assertEquals(Arrays.asList("onBannerFailed ADAPTER_CONFIGURATION_ERROR", "onInterstitialFailed ADAPTER_CONFIGURATION_ERROR"), events);
        assertEquals(Arrays.asList("onRewardedVideoLoadFailure io.voodoo.customadapter.inmobi.InMobiRewardedCustomEvent  ADAPTER_CONFIGURATION_ERROR"),
                rewardedEvents());
    }
}
