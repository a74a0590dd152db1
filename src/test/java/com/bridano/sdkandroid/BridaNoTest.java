package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.Campaign;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The jobs an app calls on BridaNo.getInstance(), against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class BridaNoTest {
    @Rule
    public final AdFixture app = new AdFixture();

    @Test
    public void initCachesTheVideosOfTheAppsCampaigns() throws Exception {
        for (String appId : Arrays.asList(null, "")) {
            try {
                BridaNo.getInstance().init(app.host, appId);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            BridaNo.getInstance().init(null, "app-1");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Before init, a request is only logged and no video is available.
        new BridaNo().playAdForPlacement(app.host, "level-end", -1);
        assertFalse(new BridaNo().videoIsAvailableForPlacement("level-end"));

        app.initAndWait();

        assertTrue(new File(app.host.getDir("vc_videos", 0), "ad_720p.mp4").isFile());
        AdFixture.until(() -> new File(app.host.getDir("vc_thumbnails", 0), "c1").isFile());
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("level-start"));
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement(""));
    }

    @Test
    public void playStartsTheAdScreenWithTheReadyCampaign() throws Exception {
        app.initAndWait();

        BridaNo.getInstance().playAdForPlacement(app.host, "level-end", -1);

        Intent intent = shadowOf(app.host).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), intent.getComponent().getClassName());
        // c0 comes first, but its video is not on the server, so it never became ready.
        assertEquals("c1", ((Campaign) intent.getSerializableExtra("campaign")).getId());
        assertEquals("app-1", ((AppSettings) intent.getSerializableExtra("settings")).getAppId());
        assertEquals(Arrays.asList("willAppear"), app.callbacks);
        assertTrue(app.request("POST /report type=VIEW&").contains("id=track-1"));
        assertTrue(app.request("POST /campaign").contains("apiKey=key-1&campaign=c1&placement=level-end"));
    }

    @Test
    public void playWithoutAReadyVideoReports1501() throws Exception {
        app.initAndWait();

        BridaNo.getInstance().playAdForPlacement(app.host, "level-start", -1);

        assertNull(shadowOf(app.host).getNextStartedActivity());
        assertTrue(app.request("1501 : Video not available").contains("id=placement-1"));
    }

    @Test
    public void playRoutesOnTheEnabledBusyAndPlayingFlags() throws Exception {
        app.initAndWait();
        app.play();
        // The ad screen is still open: the next request takes the bare path, with the app's settings.
        BridaNo.getInstance().playAdForPlacement(app.host, "level-end", -1);
        assertEquals("app-1", ((AppSettings) shadowOf(app.host).getNextStartedActivity().getSerializableExtra("settings")).getAppId());

        // Back in the app, the ads are reloaded; while they load, the SDK is busy.
        BridaNo.getInstance().onStop();
        BridaNo.getInstance().onStart();
        BridaNo.getInstance().playAdForPlacement(app.host, "level-end", -1);
        assertEquals("app-1", ((AppSettings) shadowOf(app.host).getNextStartedActivity().getSerializableExtra("settings")).getAppId());

        app.settings().addProperty("enabled", false);
        app.init();
        ShadowLog.clear();
        BridaNo.getInstance().setVerboseTag(true);
        BridaNo.getInstance().playAdForPlacement(app.host, "level-end", -1);
        assertNull(shadowOf(app.host).getNextStartedActivity());
        assertTrue(AdFixture.logged("disabled by our server"));
    }

    @Test
    public void onStartAfterTheAdReloadsTheAdsAndAllowsTheNextFullPlay() throws Exception {
        app.initAndWait();
        MovieActivity movie = app.play();
        AdFixture.advance(5000);
        movie.findViewById(R.id.vc__player_top_imageview).performClick();
        BridaNo.getInstance().onStop();
        JsonObject next = app.campaign().deepCopy();
        next.addProperty("id", "c2");
        next.addProperty("placementCode", "level-start");
        app.ads.getAsJsonArray("campaigns").add(next);
        Files.write(new File(app.folder, "app-1.json").toPath(), app.ads.toString().getBytes("UTF-8"));

        BridaNo.getInstance().onStart();

        AdFixture.until(() -> BridaNo.getInstance().videoIsAvailableForPlacement("level-start"));
        BridaNo.getInstance().playAdForPlacement(app.host, "level-start", -1);
        Intent intent = shadowOf(app.host).getNextStartedActivity();
        assertEquals("c2", ((Campaign) intent.getSerializableExtra("campaign")).getId());
        assertEquals("app-1", ((AppSettings) intent.getSerializableExtra("settings")).getAppId());
    }

    @Test
    public void setVerboseTagGovernsTheSdkLog() throws Exception {
        app.initAndWait();
        BridaNo.getInstance().setVerboseTag(false);
        ShadowLog.clear();
        BridaNo.getInstance().playAdForPlacement(app.host, "level-start", -1);
        assertFalse(AdFixture.logged("No video is ready"));

        BridaNo.getInstance().setVerboseTag(true);
        BridaNo.getInstance().playAdForPlacement(app.host, "level-start", -1);
        assertTrue(AdFixture.logged("No video is ready"));
    }

    @Test
    public void aCallBackSetBeforeInitStaysSet() throws Exception {
        app.initAndWait();
        BridaNo.getInstance().setBridaNoCallBack(() -> app.callbacks.add("set before"));

        BridaNo.getInstance().init(app.host, "app-1");
        AdFixture.until(() -> BridaNo.getInstance().videoIsAvailableForPlacement("level-end"));
        BridaNo.getInstance().playAdForPlacement(app.host, "level-end", -1);

        assertEquals(Arrays.asList("set before"), app.callbacks);
    }
}
