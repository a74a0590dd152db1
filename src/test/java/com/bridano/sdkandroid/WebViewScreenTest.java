package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-app browser that the landing links open, and the other public screens. */
@RunWith(RobolectricTestRunner.class)
public class WebViewScreenTest {
    @Rule
    public final AdFixture app = new AdFixture();

    private WebViewActivity browser() throws Exception {
        app.initAndWait();
        MovieActivity movie = app.landing();
        movie.findViewById(R.id.vc__landing_link).performClick();
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(movie).getNextStartedActivity()).setup().get();
    }

    @Test
    public void browserShowsTheTitleAndAMenuOfActionsShareAndBrowser() throws Exception {
        WebViewActivity browser = browser();
        // The core browser exposes its WebView by id and its title through the toolbar field.
        WebView page = browser.findViewById(R.id.vc__webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://shop.test/buy?p=level-end"));
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        // Below 100 % the title shows the load progress, with a trailing space.
        assertEquals("Loading (40%) ", browser.toolbar.getTitle().toString());
        // The campaign's title wins over the page's own.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Shop page");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals("Summer shop", browser.toolbar.getTitle().toString());

        assertEquals(Arrays.asList("Call us", "Share", "Open in browser"), menu(browser));
        app.request("e=AdWebViewClickThruActionButton");

        choose(browser, "Share");
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        // Share wraps an ACTION_SEND in a chooser. Its text is the campaign's share link, not the
        // page URL.
        assertEquals("http://shop.test/share", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        app.request("e=AdWebViewClickThruShareButton");

        choose(browser, "Open in browser");
        // "Open in browser" passes the page's current URL as the intent's data.
        assertEquals(page.getUrl(), shadowOf(browser).getNextStartedActivity().getDataString());
        app.request("e=AdWebViewClickThruBrowserButton");

        choose(browser, "Call us");
        assertTrue(app.request("2508 : URL not supported").contains("call:123"));
        app.request("e=AdWebViewClickThruCustomActivity");
    }

    @Test
    public void aPageThatFailsToLoadReports2506() throws Exception {
        WebViewActivity browser = browser();
        WebView page = browser.findViewById(R.id.vc__webview);

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The failure is expected to report 2506 with the
        // error key.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", "http://shop.test/buy");

        assertTrue(app.request("2506 : WebView load failed").contains("key=err-1"));
    }

    @Test
    public void shareTextSendsTheLinkOrTheBackupText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A null link makes the backup text the shared text. The subject is "Look", and "Share
        // with" titles the chooser.
        WebViewActivity.shareText(activity, "Look", null, "Share with", "backup text");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("backup text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void fullScreenPlayerPlaysTheGivenUrl() {
        String url = "http://127.0.0.1/ad_720p.mp4";
        FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class,
                new Intent().putExtra("urlOfcampaignToPlay", url)).setup().get();

        VideoView video = player.findViewById(R.id.vc__fullscreen_player_video_view);
        assertEquals(url, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // Without the URL extra, the player finishes at once.
        assertTrue(Robolectric.buildActivity(FullScreenPlayerActivity.class).setup().get().isFinishing());
    }

    /** Taps the menu button and lists the popup's items. */
    static List<String> menu(Activity browser) {
        // Idling lets the popup open before it is read from Robolectric's latest popup window.
        browser.findViewById(R.id.action_overflow).performClick();
        AdFixture.idle();
        ListView list = (ListView) shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    static void choose(Activity browser, String title) {
        // The title must be present in the menu, because indexOf returns -1 otherwise. menu()
        // opens a fresh popup on each call.
        int position = menu(browser).indexOf(title);
        ListView list = (ListView) shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView();
        // performItemClick needs a row view, so the adapter builds one for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
