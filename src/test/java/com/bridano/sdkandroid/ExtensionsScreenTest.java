package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.bridano.sdkandroid.extensions.BridaNo;
import com.bridano.sdkandroid.extensions.FullScreenPlayerActivity;
import com.bridano.sdkandroid.extensions.WebViewActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The extensions package's landing screen, in-app browser and full-screen player. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsScreenTest {
    /**
     * The rule comes from ExtensionsTest.extensions(), so every test here runs against the
     * extensions package's BridaNo and its MovieActivity.
     */
    @Rule
    public final AdFixture app = ExtensionsTest.extensions();

    @Test
    public void landingOpensItsLinkInTheBrowserAndBackReturnsToTheGame() throws Exception {
        app.initAndWait();
        Activity movie = app.landing();
        assertEquals("You won 100 coins", PlayerScreenTest.text(movie, R.id.vc__landing_top_textview));
        assertEquals(View.VISIBLE, movie.findViewById(R.id.vc__thumbnail).getVisibility());
        assertTrue(app.request("type=VIEWLANDING").contains("key=level-end"));

        movie.findViewById(R.id.vc__landing_link).performClick();
        Intent browser = shadowOf(movie).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        // The session id is read from the tracked click event. The greedy ".*&s=" strips
        // everything up to the last "&s=", which lets the expected link be rebuilt with the same
        // session.
        String session = app.request("e=AdLandingClickThruLink").replaceAll(".*&s=", "");
        assertEquals("http://shop.test/buy?p=level-end&c=summer&o=Portrait&s=" + session, browser.getStringExtra("urlWebview"));

        // The host's restart hook here is the extensions BridaNo's onStart.
        app.backToTheGame(movie, BridaNo.getInstance()::onStart);
    }

    @Test
    public void anExternalLinkOpensOutsideOrReports2508() throws Exception {
        // With no thumbnail the landing shows the call-to-action button. externalLink makes that
        // button try to leave the app.
        app.campaign().remove("thumbnailUrl");
        app.campaign().addProperty("externalLink", true);
        app.initAndWait();
        Activity movie = app.landing();

        movie.findViewById(R.id.vc__call_to_action).performClick();

        // No activity resolves the link in this package manager, so nothing starts and only 2508
        // is reported.
        assertNull(shadowOf(movie).getNextStartedActivity());
        assertTrue(app.request("2508 : URL not supported").contains("id=app-1"));
    }

    @Test
    public void browserShowsTheTitleAndItsMenuOfActionsShareAndBrowser() throws Exception {
        app.campaign().addProperty("menuEnabled", true);
        WebViewActivity browser = browser();
        WebView page = page(browser);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://shop.test/buy?p=level-end"));
        // Below 100 % the title shows the load progress, with a trailing space.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals("Loading (40%) ", browser.getActionBar().getTitle().toString());
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Shop page");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        // At 100 % the campaign's title replaces the page's own "Shop page".
        assertEquals("Summer shop", browser.getActionBar().getTitle().toString());

        assertEquals(Arrays.asList("Call us", "Share", "Open in browser"), WebViewScreenTest.menu(browser));
        // Each menu step is followed by the tracking event that step should send.
        app.request("e=AdWebViewClickThruActionButton");
        WebViewScreenTest.choose(browser, "Share");
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals("http://shop.test/share", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        app.request("e=AdWebViewClickThruShareButton");
        WebViewScreenTest.choose(browser, "Open in browser");
        assertEquals(page.getUrl(), shadowOf(browser).getNextStartedActivity().getDataString());
        app.request("e=AdWebViewClickThruBrowserButton");
        WebViewScreenTest.choose(browser, "Call us");
        // No handler exists for the "call:" link, so choosing it reports 2508 with that link.
        assertTrue(app.request("2508 : URL not supported").contains("call:123"));
        app.request("e=AdWebViewClickThruCustomActivity");
    }

    @Test
    public void aBrowserWithoutMenuReports2506() throws Exception {
        WebViewActivity browser = browser();
        WebView page = page(browser);
        // Without menuEnabled in the campaign, the overflow button is never created.
        assertNull(browser.findViewById(R.id.action_overflow));

        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", "http://shop.test/buy");

        assertTrue(app.request("2506 : WebView load failed").contains("key=err-1"));
    }

    @Test
    public void shareTextAndTheFullScreenPlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null link makes the backup text the shared text.
        WebViewActivity.shareText(activity, "Look", null, "Share with", "backup text");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("backup text", send.getStringExtra(Intent.EXTRA_TEXT));

        String url = "http://127.0.0.1/ad_720p.mp4";
        // The URL comes from the "urlOfcampaignToPlay" extra, and playback starts on setup.
        FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class,
                new Intent().putExtra("urlOfcampaignToPlay", url)).setup().get();
        VideoView video = player.findViewById(R.id.vc__fullscreen_player_video_view);
        assertEquals(url, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }

    /**
     * Opens the browser the way a user does, through the landing link. Robolectric only records
     * the started intent, so the activity is built from it.
     */
    private WebViewActivity browser() throws Exception {
        app.initAndWait();
        Activity movie = app.landing();
        movie.findViewById(R.id.vc__landing_link).performClick();
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(movie).getNextStartedActivity()).setup().get();
    }

    private static WebView page(WebViewActivity browser) {
        // The extensions browser's WebView is found as the first child of the content frame, not
        // by an id.
        return (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
    }
}
