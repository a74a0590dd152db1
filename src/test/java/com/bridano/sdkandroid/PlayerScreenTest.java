package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad screen that playAdForPlacement opens: player, controls and tracking. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    @Rule
    public final AdFixture app = new AdFixture();

    @Test
    public void playerShowsTheGuaranteedProgressAndTracksTheQuartiles() throws Exception {
        app.initAndWait();
        MovieActivity movie = app.play();
        AdFixture.advance(2000);

        ProgressBar bar = movie.findViewById(R.id.vc__progress_bar);
        // The bar spans the 10 s guaranteed part. At 2 s, 10000 − 2000 = 8000 ms remain, shown as
        // "8", with a 300 ms tolerance.
        assertEquals(10000, bar.getMax());
        assertEquals(2000, bar.getProgress(), 300);
        assertEquals("8", text(movie, R.id.vc__time_left_textview));
        assertEquals("Watch to win", text(movie, R.id.vc__player_top_textview));

        // 2 s + 19 s = 21 s, which is past the guaranteed part and the end of the video.
        AdFixture.advance(19000);

        assertEquals(View.VISIBLE, movie.findViewById(R.id.vc__player_continue).getVisibility());
        assertEquals("Continue", text(movie, R.id.vc__player_continue_textview));
        // Once Continue appears, the countdown is removed.
        assertEquals(View.GONE, movie.findViewById(R.id.vc__time_left_textview).getVisibility());
        for (String event : new String[] {"AdImpression", "AdVideoStart", "AdVideoFirstQuartile", "AdVideoMidpoint",
                "AdVideoThirdQuartile", "AdVideoGuaranteedFirstQuartile", "AdVideoGuaranteedMidpoint",
                "AdVideoGuaranteedThirdQuartile", "AdVideoGuaranteedComplete", "AdVideoComplete"}) {
            app.request("e=" + event + "&v=&s=");
        }
        app.request("e=AdVideoProgressXX&v=10&s=");
        app.request("e=AdVideoGuaranteedProgressXX&v=20&s=");
    }

    @Test
    public void tapTogglesTheControlsAndThePlayButtonPausesAndResumes() throws Exception {
        app.initAndWait();
        MovieActivity movie = app.play();
        AdFixture.advance(1000);
        AdFixture.tapTwice(movie);
        View playPause = movie.findViewById(R.id.vc_play_pause_imageview);

        // The first click pauses the worker fragment's MediaPlayer, and the second resumes it.
        playPause.performClick();
        assertFalse(worker(movie).mediaPlayer.isPlaying());
        app.request("e=AdVideoPause");
        playPause.performClick();
        assertTrue(worker(movie).mediaPlayer.isPlaying());
        app.request("e=AdVideoPlay");
    }

    @Test
    public void aRecreatedScreenShowsTheKeptPlayer() throws Exception {
        app.initAndWait();
        app.play();
        app.recreateKeepsThePlayerOnTheNewSurface();
    }

    @Test
    public void turningTheVolumeDownToZeroTracksMute() throws Exception {
        app.initAndWait();
        MovieActivity movie = app.play();

        // This mimics the system volume broadcast. Dropping the music stream from 5 to 0 is
        // expected to count as mute.
        movie.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 5));
        // Idling lets the registered receiver handle the broadcast before tracking is checked.
        AdFixture.idle();

        app.request("e=AdVideoVolumeMute");
    }

    @Test
    public void closeAppearsAfterTheSkipOffsetAndCancelsTheAd() throws Exception {
        app.initAndWait();
        MovieActivity movie = app.play();
        View close = movie.findViewById(R.id.vc__player_top_imageview);
        // At 3 s the close button is still hidden and back is ignored. By 4.5 s the skip offset
        // has passed.
        AdFixture.advance(3000);
        assertEquals(View.GONE, close.getVisibility());
        back(movie);
        assertFalse(movie.isFinishing());

        AdFixture.advance(1500);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();

        assertTrue(movie.isFinishing());
        app.request("e=AdUserCancel");
    }

    @Test
    public void continueAfterTheGuaranteedPartOpensTheLanding() throws Exception {
        app.initAndWait();

        MovieActivity movie = app.landing();

        // The landing is a fragment tagged "landingFragment" on the same activity, not a new
        // screen.
        assertNotNull(movie.getFragmentManager().findFragmentByTag("landingFragment"));
        app.request("e=AdVideoGuaranteedValidate");
        // The VIEWLANDING report carries the placement key.
        assertTrue(app.request("type=VIEWLANDING").contains("key=level-end"));
    }

    @Test
    public void anAutoCloseCampaignOpensTheLandingAtTheEnd() throws Exception {
        // With autoClose, the landing opens at the end without the Continue tap.
        app.campaign().addProperty("autoClose", true);
        app.initAndWait();
        MovieActivity movie = app.play();

        AdFixture.advance(21000);

        assertNotNull(movie.getFragmentManager().findFragmentByTag("landingFragment"));
    }

    @Test
    public void aPlayerErrorReports1505AndDropsTheCachedVideo() throws Exception {
        app.media.scheduleErrorAtOffset(1000, 1, 0);
        app.initAndWait();
        MovieActivity movie = app.play();

        AdFixture.advance(2000);

        assertTrue(movie.isFinishing());
        assertTrue(app.request("1505 : Player error").contains("id=app-1"));
        app.request("e=AdError");
        assertFalse(new File(app.host.getDir("vc_videos", 0), "ad_720p.mp4").exists());
    }

    @Test
    public void theGuaranteedPartIsClampedToTheVideoLength() throws Exception {
        // A video of 8 s is shorter than the 10 s guaranteed part, so the bar's maximum is clamped
        // to 8000 ms. Advancing 9 s passes the end and sends the guaranteed completion.
        app.campaign().addProperty("duration", 8);
        app.media.duration = 8000;
        app.initAndWait();
        MovieActivity movie = app.play();

        assertEquals(8000, ((ProgressBar) movie.findViewById(R.id.vc__progress_bar)).getMax());
        AdFixture.advance(9000);
        app.request("e=AdVideoGuaranteedComplete");
    }

    static String text(Activity movie, int id) {
        return ((TextView) movie.findViewById(id)).getText().toString();
    }

    /**
     * The worker fragment, found by its tag, holds the MediaPlayer.
     */
    private static PlayerWorkerFragment worker(MovieActivity movie) {
        return (PlayerWorkerFragment) movie.getFragmentManager().findFragmentByTag("player_worker_fragment");
    }

    static void back(Activity movie) {
        // A full press, down then up, as the system delivers it.
        movie.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        movie.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
