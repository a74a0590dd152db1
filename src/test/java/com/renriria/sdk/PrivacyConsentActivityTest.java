package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mopub.mobileads.LatestWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * LatestWebView is installed as a shadow so the test can read its debugging() state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LatestWebView.class)
public class PrivacyConsentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    /** Opens the consent screen as the host does, then starts the activity the SDK asked for. */
    private ActivityController<PrivacyConsentActivity> open() {
        // The SDK starts the screen from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK, as checked below.
        AdZonePrivacyManager.getSharedInstance().showPrivacyConsentUI(app,
                (PrivacyUIListener) Recorder.listener(events, PrivacyUIListener.class));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(PrivacyConsentActivity.class, intent).setup();
    }

    private int savedConsent() {
        // Reads the stored consent straight from the SDK's preferences; -1 means nothing was
        // stored.
        return app.getSharedPreferences("adZonePreferences", Context.MODE_PRIVATE).getInt("gdprconsentstate", -1);
    }

    /** A request of the page, as the WebView gives it to its client. */
    static WebResourceRequest request(final String url, final boolean mainFrame) {
        // Only the URL and the main-frame flag vary; every other answer is fixed.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void acceptingStoresTheConsentAndClosesTheScreen() {
        ActivityController<PrivacyConsentActivity> controller = open();
        PrivacyConsentActivity screen = controller.get();
        WebView page = screen.findViewById(R.id.contentWebView);
        assertEquals(AdZonePrivacyManager.URL_GDPR_COMPLIANCE, shadowOf(page).getLastLoadedUrl());
        // A release build's web contents are not open to debugging.
        assertFalse(LatestWebView.debugging());
        // Starting the page arms its load timeout, which destroying the screen below has to
        // cancel.
        shadowOf(page).getWebViewClient().onPageStarted(page, AdZonePrivacyManager.URL_GDPR_COMPLIANCE, null);

        screen.findViewById(R.id.accept).performClick();
        controller.pause().stop().destroy();
        // Five seconds is long enough for the timeout to fire in
        // timeoutAndLoadErrorOfferRetryAndCancel, so a timer left running would add a dialog here.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertEquals(Arrays.asList("onPrivacyUIClosed ACCEPTED"), events);
        assertEquals(GDPRConsentState.ACCEPTED.getIntValue(), savedConsent());
        assertTrue(screen.isFinishing());
        // The page's timeout went with the screen: no dialog came after the loading one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backStoresUnknownAndANullContextFails() {
        PrivacyConsentActivity screen = open().get();
        // Reject reports DENIED first; Back then reports UNKNOWN, and UNKNOWN is what stays
        // stored.
        screen.findViewById(R.id.reject).performClick();

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A null context is reported through the listener as E_30107, and nothing is thrown.
        AdZonePrivacyManager.getSharedInstance().showPrivacyConsentUI(null,
                (PrivacyUIListener) Recorder.listener(events, PrivacyUIListener.class));

        assertEquals(Arrays.asList("onPrivacyUIClosed DENIED", "onPrivacyUIClosed UNKNOWN", "onPrivacyUIFailed E_30107"), events);
        assertEquals(GDPRConsentState.UNKNOWN.getIntValue(), savedConsent());
    }

    @Test
    public void timeoutAndLoadErrorOfferRetryAndCancel() {
        PrivacyConsentActivity screen = open().get();
        WebView page = screen.findViewById(R.id.contentWebView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        String url = AdZonePrivacyManager.URL_GDPR_COMPLIANCE;
        // This is the dialog shown on opening; the timeout must hide it, and retry must show a new
        // one instead of reusing it.
        Dialog loading = ShadowDialog.getLatestDialog();

        client.onPageStarted(page, url, null);
        // Five seconds without onPageFinished times the page out.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        AlertDialog timedOut = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(timedOut.isShowing());
        assertTrue(shadowOf(timedOut).getMessage().toString().startsWith("Failed to load"));

        assertFalse(loading.isShowing());
        timedOut.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog reloading = ShadowDialog.getLatestDialog();
        assertTrue(reloading instanceof ProgressDialog && reloading != loading && reloading.isShowing());

        // The retried load finishes before the errors below are sent.
        client.onPageStarted(page, url, null);
        client.onPageFinished(page, url);
        // A failed image on the loaded page is no failure of the page.
        int shown = ShadowDialog.getShownDialogs().size();
        client.onReceivedError(page, request(url + "/logo.png", false), null);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Only a main-frame error shows the failure dialog; cancelling it also hides the reload
        // dialog.
        client.onReceivedError(page, request(url, true), null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(failed).getMessage().toString().contains("unavailable"));
        failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(reloading.isShowing());
        // The timeout reported nothing, so cancelling gives the only failure event.
        assertEquals(Arrays.asList("onPrivacyUIFailed E_30107"), events);
    }
}
