package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The landing screen that follows the video. */
@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {
    @Rule
    public final AdFixture app = new AdFixture();

    @Test
    public void landingShowsTheRewardAndOpensItsLinksInTheInAppBrowser() throws Exception {
        app.initAndWait();
        MovieActivity movie = app.landing();

        assertEquals("You won 100 coins", ((TextView) movie.findViewById(R.id.vc__landing_top_textview)).getText().toString());
        assertEquals(View.VISIBLE, movie.findViewById(R.id.vc__thumbnail).getVisibility());
        // With a thumbnail present, the call-to-action stays hidden and the link row is used.
        assertEquals(View.GONE, movie.findViewById(R.id.vc__call_to_action).getVisibility());
        assertEquals("Buy now", ((TextView) movie.findViewById(R.id.vc__landing_link_textview)).getText().toString());

        movie.findViewById(R.id.vc__landing_link).performClick();
        Intent browser = shadowOf(movie).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        String session = app.request("e=AdLandingClickThruLink").replaceAll(".*&s=", "");
        assertEquals("http://shop.test/buy?p=level-end&c=summer&o=Portrait&s=" + session, browser.getStringExtra("urlWebview"));

        // The thumbnail also opens the in-app browser but is tracked as its own event.
        movie.findViewById(R.id.vc__thumbnail).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(movie).getNextStartedActivity().getComponent().getClassName());
        app.request("e=AdLandingClickThruThumbnail");
    }

    @Test
    public void anExternalCallToActionOpensOutsideOrReports2508() throws Exception {
        // Removing the thumbnail brings up the call-to-action, and externalLink sends it outside
        // the app.
        app.campaign().remove("thumbnailUrl");
        app.campaign().addProperty("externalLink", true);
        app.initAndWait();
        MovieActivity movie = app.landing();
        View callToAction = movie.findViewById(R.id.vc__call_to_action);
        assertEquals("Buy now", ((TextView) movie.findViewById(R.id.vc__call_to_action_text)).getText().toString());

        callToAction.performClick();
        // No activity resolves the link yet, so the first click starts nothing and reports 2508.
        assertNull(shadowOf(movie).getNextStartedActivity());
        assertTrue(app.request("2508 : URL not supported").contains("id=app-1"));

        // Registering an activity for browsable http VIEW intents lets the second click open the
        // link outside.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        ComponentName browser = new ComponentName("browser.test", "Browser");
        shadowOf(movie.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(movie.getPackageManager()).addIntentFilterForActivity(browser, web);
        callToAction.performClick();
        Intent outside = shadowOf(movie).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertTrue(outside.getDataString().startsWith("http://shop.test/buy?p=level-end"));
        app.request("e=AdLandingClickThruMainRedirect");
    }

    @Test
    public void backReturnsToTheGameOnceTheLandingDelayIsOver() throws Exception {
        app.initAndWait();
        MovieActivity movie = app.landing();
        // Back returns to the game only after the landing delay; backToTheGame checks that through
        // BridaNo's onStart.
        app.backToTheGame(movie, BridaNo.getInstance()::onStart);
    }
}
