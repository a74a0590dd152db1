package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.extensions.BridaNo;
import com.bridano.sdkandroid.extensions.MovieActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The extensions package's BridaNo and its ad screen, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest {
    @Rule
    public final AdFixture app = extensions();

    /** The fixture, with the app calling the extensions package. */
    static AdFixture extensions() {
        // This points the fixture's helpers at the extensions BridaNo singleton and its
        // MovieActivity.
        AdFixture app = new AdFixture();
        app.sdk = BridaNo.getInstance();
        app.movieClass = MovieActivity.class;
        return app;
    }

    @Test
    public void playStartsTheExtensionsAdScreenOrReports1501() throws Exception {
        // init must reject a null host with IllegalArgumentException.
        try {
            BridaNo.getInstance().init(null, "app-1");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Before init, a request is only logged and no video is available.
        new BridaNo().playAdForPlacement(app.host, "level-end", -1);
        assertFalse(new BridaNo().videoIsAvailableForPlacement("level-end"));
        app.initAndWait();
        // The callback is set between two init calls. The check further down shows it survives the
        // repeated init and fires exactly once, on a successful play.
        BridaNo.getInstance().setBridaNoCallBack(() -> app.callbacks.add("set before init"));
        BridaNo.getInstance().init(app.host, "app-1");
        // Availability arrives asynchronously after init, so the placement is polled until it is
        // ready.
        AdFixture.until(() -> BridaNo.getInstance().videoIsAvailableForPlacement("level-end"));
        // Only level-end has a campaign, so level-start must stay unavailable.
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("level-start"));

        BridaNo.getInstance().playAdForPlacement(app.host, "level-start", -1);
        // An unavailable placement starts no activity; it only reports 1501 with the placement id.
        assertNull(shadowOf(app.host).getNextStartedActivity());
        assertTrue(app.request("1501 : Video not available").contains("id=placement-1"));

        BridaNo.getInstance().playAdForPlacement(app.host, "level-end", -1);
        Intent intent = shadowOf(app.host).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c1", ((Campaign) intent.getSerializableExtra("campaign")).getId());
        assertEquals(Arrays.asList("set before init"), app.callbacks);
        // A play sends a VIEW report with the tracking id, followed by the campaign POST.
        assertTrue(app.request("POST /report type=VIEW&").contains("id=track-1"));
        app.request("POST /campaign apiKey=key-1&campaign=c1");
    }

    @Test
    public void backCancelsTheAdAndTheHostsOnStartReopensTheFullPath() throws Exception {
        app.initAndWait();
        Activity movie = app.play();
        // While the ad screen is open, a request takes the bare path, with the app's settings.
        BridaNo.getInstance().playAdForPlacement(app.host, "level-end", -1);
        // settings() consumes the intent that this second request just started.
        assertEquals("app-1", settings().getAppId());

        // Back is ignored at 3 s and accepted at 4.5 s, so the skip offset falls between the two.
        AdFixture.advance(3000);
        PlayerScreenTest.back(movie);
        assertFalse(movie.isFinishing());
        AdFixture.advance(1500);
        PlayerScreenTest.back(movie);
        assertTrue(movie.isFinishing());
        app.request("e=AdUserCancel");

        // Verbose logging is on and the log is cleared, so only what onStart logs is checked.
        BridaNo.getInstance().setVerboseTag(true);
        ShadowLog.clear();
        // On the host's onStart, the cancelled ad is reported with CANCEL and a null result.
        BridaNo.getInstance().onStart();
        assertTrue(AdFixture.logged("The ad ended: CANCEL, result null"));
        // After onStart a new play is accepted again and still carries the app's settings.
        BridaNo.getInstance().playAdForPlacement(app.host, "level-end", -1);
        assertEquals("app-1", settings().getAppId());
    }

    @Test
    public void playerShowsTheGuaranteedProgressAndTracksTheQuartiles() throws Exception {
        app.initAndWait();
        Activity movie = app.play();
        AdFixture.advance(2000);

        ProgressBar bar = movie.findViewById(R.id.vc__progress_bar);
        // The bar spans the 10 s guaranteed part. At 2 s the time left is 10000 − 2000 = 8000 ms,
        // shown as "8"; the 300 ms tolerance absorbs tick timing.
        assertEquals(10000, bar.getMax());
        assertEquals(2000, bar.getProgress(), 300);
        assertEquals("8", PlayerScreenTest.text(movie, R.id.vc__time_left_textview));

        AdFixture.advance(19000);

        assertEquals(View.VISIBLE, movie.findViewById(R.id.vc__player_continue).getVisibility());
        assertEquals("Continue", PlayerScreenTest.text(movie, R.id.vc__player_continue_textview));
        // The extensions player is expected to send this list. Unlike the core player's list, it
        // has no guaranteed first and third quartiles.
        for (String event : new String[] {"AdImpression", "AdVideoStart", "AdVideoFirstQuartile", "AdVideoMidpoint",
                "AdVideoThirdQuartile", "AdVideoGuaranteedMidpoint", "AdVideoGuaranteedComplete", "AdVideoComplete"}) {
            app.request("e=" + event + "&v=&s=");
        }
        app.request("e=AdVideoProgressXX&v=10&s=");
    }

    @Test
    public void aRecreatedScreenShowsTheKeptPlayer() throws Exception {
        app.initAndWait();
        app.play();
        app.recreateKeepsThePlayerOnTheNewSurface();
    }

    @Test
    public void controlsToggleOnTapHideByThemselvesAndPlaybackPausesWithTheWindow() throws Exception {
        app.initAndWait();
        MovieActivity movie = app.play();
        AdFixture.advance(1000);
        // The controls are brought up before the play/pause button is clicked.
        AdFixture.tapTwice(movie);
        View playPause = movie.findViewById(R.id.vc_play_pause_imageview);

        // Playing again, the controls hide after the default 5 s.
        playPause.performClick();
        app.request("e=AdVideoPause");
        playPause.performClick();
        app.request("e=AdVideoPlay");
        AdFixture.advance(5500);
        assertEquals(View.INVISIBLE, playPause.getVisibility());

        ProgressBar bar = movie.findViewById(R.id.vc__progress_bar);
        // Losing window focus pauses playback. The 100 ms step lets the pause take effect before
        // progress is sampled.
        movie.onWindowFocusChanged(false);
        AdFixture.advance(100);
        int paused = bar.getProgress();
        AdFixture.advance(1000);
        assertEquals(paused, bar.getProgress());
        movie.onWindowFocusChanged(true);
        AdFixture.advance(1000);
        // After focus returns, progress resumes from the paused value: about paused + 1000 after 1
        // s, within 300 ms.
        assertEquals(paused + 1000, bar.getProgress(), 300);
    }

    @Test
    public void aPlayerErrorReports1505AndDropsTheCachedVideo() throws Exception {
        // Playback fails 1 s in, before the 2 s advance below ends.
        app.media.scheduleErrorAtOffset(1000, 1, 0);
        app.initAndWait();
        Activity movie = app.play();

        AdFixture.advance(2000);

        assertTrue(movie.isFinishing());
        assertTrue(app.request("1505 : Player error").contains("id=app-1"));
        app.request("e=AdError");
        // After a player error, the cached file in the app's vc_videos directory must be deleted.
        assertFalse(new File(app.host.getDir("vc_videos", 0), "ad_720p.mp4").exists());
    }

    private AppSettings settings() {
        // Each call consumes the next started activity, so it must follow exactly one play
        // request.
        return (AppSettings) shadowOf(app.host).getNextStartedActivity().getSerializableExtra("settings");
    }
}
