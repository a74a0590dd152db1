package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView, which also knows the WebView that was last given a client, the ad's, and
 * whether debugging of web contents was enabled.
 */
@Implements(WebView.class)
public class LatestWebView extends ShadowWebView {
    private static WebView latest;
    private static boolean debugging;

    @RealObject
    private WebView realWebView;

    @Implementation
    @Override
    protected void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        // Any WebView given a client becomes latest, so latest is the one set up most recently.
        latest = realWebView;
    }

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        // Records the flag instead of passing it on to the platform.
        debugging = enabled;
    }

    public static boolean debugging() {
        return debugging;
    }

    public static WebView latest() {
        return latest;
    }

    /** A navigation of the ad's core or ad page, as the WebView gives it to its client. */
    public static boolean navigate(String url) {
        // Throws if no WebView has been given a client yet. Returns true when the client took the
        // URL.
        return shadowOf(latest).getWebViewClient().shouldOverrideUrlLoading(latest, url);
    }
}
