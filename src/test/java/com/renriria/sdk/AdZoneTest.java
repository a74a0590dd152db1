package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdZoneTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final Object host = Recorder.listener(events, RewardedAdRequestListener.class,
            VideoRequestListener.class, AdZoneViewListener.class);

    /** A navigation of the core or ad page, as the WebView gives it to its client. */
    static boolean page(WebView view, String url) {
        // True means the client handled the URL and the WebView will not load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void interstitialLoadsThroughTheCorePageAndShowsFullScreen() throws Exception {
        AdRequest request = AdZone.Interstitial(app, "zone-1", (AdRequestListener) host);
        AdZoneView view = request.view;
        String coreUrl = BootloaderConfig.getInstance().getCoreUrl();
        // The view loads the core page first, not the ad.
        assertEquals(coreUrl, shadowOf(view).getLastLoadedUrl());

        shadowOf(view).getWebViewClient().onPageFinished(view, coreUrl);
        // The boot call is expected within 175 ms of simulated time after the core page finishes.
        ShadowLooper.idleMainLooper(175, TimeUnit.MILLISECONDS);
        String boot = shadowOf(view).getLastEvaluatedJavascript();
        // Strips "window.fm.boot(" and the closing parenthesis to leave the JSON argument.
        JSONObject input = new JSONObject(boot.substring("window.fm.boot(".length(), boot.length() - 1));
        assertEquals(AdZoneConfigurations.sharedConfigurations().getManifestUrl(), input.getString("manifest"));
        assertTrue(page(view, "fm://loadsuccess"));
        // An interstitial passes null as the ad type, where a banner passes "BANNER".
        assertEquals("window.fm.loadAd(\"zone-1\", null)", shadowOf(view).getLastEvaluatedJavascript());
        // Show is refused and starts no activity until the ad page reports loadadsuccess.
        assertFalse(request.Show());
        assertNull(shadowOf(app).getNextStartedActivity());

        page(view, "fm://loadadsuccess");
        assertTrue(request.Show());
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // The same WebView is moved into the activity's content rather than reloaded.
        assertSame(view, ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(page(view, "https://advertiser.example/offer"));
        // A web link is handled by starting an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // The ad page's close button.
        page(view, "adzone://collapse");
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("OnLoaded", "OnShown", "OnClicked", "OnCollapsed"), events);
        assertEquals(AdRequestState.SHOWN, request.getAdRequestState());
        // A request that has been shown cannot be shown again.
        assertFalse(request.Show());
    }

    @Test
    public void rewardedAdPageMessagesReachTheRewardAndVideoListeners() {
        AdRequest request = AdZone.Rewarded(app, "zone-2", (RewardedAdRequestListener) host);
        request.setVideoRequestListener((VideoRequestListener) host);
        page(request.view, "fm://loadsuccess");
        page(request.view, "fm://loadadsuccess");

        for (String message : new String[] {"video://loaded", "video://loadfailed?error=30600", "video://didplay",
                "video://companionshown", "video://companionfailed?error=30501", "video://playbackerror?error=30601",
                "video://completed", "reward://user", "adzone://expand", "adzone://showfailure?error=30500"}) {
            // Every message must be handled, and error codes reach the listeners as E_ names.
            assertTrue(message, page(request.view, message));
        }

        assertEquals(Arrays.asList("OnLoaded", "onVideoLoaded", "onVideoLoadFailed E_30600", "onVideoDidPlay",
                "onVideoCompanionAdShown", "onVideoCompanionAdFailed E_30501", "onVideoPlaybackError E_30601",
                "onVideoCompleted", "shouldRewardUser", "OnExpanded", "OnShowFailed E_30500"), events);
    }

    @Test
    public void bannerViewLoadsShowsAndReportsThePageMessages() {
        AdZoneExpandableType banner = AdZoneExpandableType.expandableFromSize(320, 50);
        // 320x480 is no banner size and gives null.
        assertNull(AdZoneExpandableType.expandableFromSize(320, 480));
        AdZoneView view = new AdZoneView(app, null, banner);
        view.loadAd("zone-3", (AdZoneViewListener) host);
        page(view, "fm://loadsuccess");
        assertEquals("window.fm.loadAd(\"zone-3\", \"BANNER\")", shadowOf(view).getLastEvaluatedJavascript());
        page(view, "fm://loadadsuccess");
        // Before it is shown, the ad's own navigations stay in it.
        assertFalse(page(view, "https://advertiser.example/offer"));

        view.showAd();
        assertEquals(View.VISIBLE, view.getVisibility());
        page(view, "adzone://expand");
        page(view, "adzone://collapse");
        page(view, "https://advertiser.example/offer");
        // clearAd destroys the WebView.
        view.clearAd();

        assertEquals(Arrays.asList("OnLoaded", "OnShown", "OnExpanded", "OnCollapsed", "OnClicked"), events);
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void failuresCarryTheErrorOfTheCoreOrThePage() {
        AdRequest request = AdZone.Interstitial(app, "zone-4", (AdRequestListener) host);
        // Query parameters other than error are ignored. The request then ends FAILED and cannot
        // be shown.
        assertTrue(page(request.view, "fm://loadadfailure?error=30600&reason=offline"));
        assertEquals(AdRequestState.FAILED, request.getAdRequestState());
        assertFalse(request.Show());
        AdRequest script = AdZone.Interstitial(app, "zone-5", (AdRequestListener) host);
        // A failed load of the bootloader script fails the request with E_30105.
        shadowOf(script.view).getWebViewClient().onReceivedError(script.view, PrivacyConsentActivityTest.request(
                "https://sdk-content.example/core/bootloader.min.js", false), null);
        AdRequest unknown = AdZone.Interstitial(app, "zone-6", (AdRequestListener) host);
        // A loadfailure with no error code gives E_30401.
        page(unknown.view, "fm://loadfailure");
        // An empty zone id fails at once with E_30400, before any page message.
        AdZone.Interstitial(app, "", (AdRequestListener) host);

        // Unknown notifications and schemes nobody handles are left to the WebView.
        assertFalse(page(unknown.view, "fm://unknown"));
        // Without the two slashes, the URL is not taken as a notification.
        assertFalse(page(unknown.view, "fm:loadsuccess"));
        assertFalse(page(unknown.view, "market://details?id=game"));
        assertEquals(Arrays.asList("OnFailed E_30600", "OnFailed E_30105", "OnFailed E_30401", "OnFailed E_30400"), events);
    }
}
