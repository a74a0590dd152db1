package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.bridano.adserver.BridaNoAdServer;
import com.bridano.sdkandroid.core.BridaNoBase;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.SdkConfig;
import com.bridano.sdkandroid.core.SdkRegistry;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** An app of id "app-1" against the stand-in ad server, with the device's media info for its video. */
class AdFixture extends ExternalResource {
    File folder;
    JsonObject ads;
    BridaNoAdServer server;
    Activity host;
    final List<String> callbacks = new ArrayList<>();
    /** What the device knows of the cached video: 20 s long. */
    final ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(20000, 0);
    /** The SDK the app calls, and the ad screen it starts: the root package's or the extensions'. */
    BridaNoBase sdk = BridaNo.getInstance();
    Class<? extends Activity> movieClass = MovieActivity.class;
    /** The ad screen that play() opened. */
    ActivityController<? extends Activity> screen;

    @Override
    protected void before() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        folder = Files.createTempDirectory("bridano").toFile();
        ads = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/bridano/app-1.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject events = new JsonObject();
        for (Campaign.EventType event : Campaign.EventType.values()) {
            events.addProperty(event.name(), "t?e=" + event + "&v=[VALUE]&s=[SESSIONID]");
        }
        campaign().add("events", events);
        Files.write(new File(folder, "ad_720p.mp4").toPath(), "video".getBytes());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "thumb.png"));
        server = new BridaNoAdServer(folder);
        SdkConfig.getInstance().setServerUrl(server.getUrl());
    }

    JsonObject campaign() {
        return ads.getAsJsonArray("campaigns").get(1).getAsJsonObject();
    }

    JsonObject settings() {
        return ads.getAsJsonObject("settings");
    }

    /** Publishes the ads, inits the SDK as the app does and waits until it holds the settings. */
    void init() throws Exception {
        Files.write(new File(folder, "app-1.json").toPath(), ads.toString().getBytes(StandardCharsets.UTF_8));
        sdk.init(host, "app-1", () -> callbacks.add("willAppear"));
        until(() -> SdkRegistry.getInstance().getConfig() != null);
    }

    /** Inits, then waits until the placement is ready. */
    void initAndWait() throws Exception {
        init();
        until(() -> sdk.videoIsAvailableForPlacement("level-end"));
        String video = new File(host.getDir("vc_videos", 0), "ad_720p.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + media.duration);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), media);
    }

    /** Plays the placement as the app does and opens the ad screen it started. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T play() {
        sdk.playAdForPlacement(host, "level-end", -1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        screen = Robolectric.buildActivity(movieClass, intent).setup();
        idle();
        return (T) screen.get();
    }

    /** Plays the ad through its guaranteed part, then continues to the landing screen. */
    <T extends Activity> T landing() {
        T movie = play();
        advance(11000);
        movie.findViewById(R.id.vc__player_continue).performClick();
        advance(1000);
        return movie;
    }

    /** Taps the video twice: the controls hide, then show again. */
    static void tapTwice(Activity movie) {
        View overlay = movie.findViewById(R.id.vc__gradient_overlay);
        for (int visibility : new int[] {View.INVISIBLE, View.VISIBLE}) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            advance(500);
            assertEquals(visibility, movie.findViewById(R.id.vc_play_pause_imageview).getVisibility());
        }
    }

    /**
     * Back on the landing screen closes it only once the landing delay is over; back in the app
     * (hostOnStart), the SDK collects how the ad ended.
     */
    void backToTheGame(Activity movie, Runnable hostOnStart) throws Exception {
        PlayerScreenTest.back(movie);
        assertFalse(movie.isFinishing());
        advance(2000);
        PlayerScreenTest.back(movie);
        assertTrue(movie.isFinishing());
        request("e=AdUserBackToGame");
        sdk.setVerboseTag(true);
        ShadowLog.clear();
        hostOnStart.run();
        assertTrue(logged("The ad ended: OK, result OK"));
    }

    /** The request the server recorded that contains part, waiting for it. */
    String request(String part) throws Exception {
        until(() -> find(part) != null);
        return find(part);
    }

    String find(String part) {
        for (String request : server.getRequests()) {
            if (request.contains(part)) {
                return request;
            }
        }
        return null;
    }

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recreates the ad screen, as a change of window size does: the retained player worker puts
     * its surface callback on the new screen's surface.
     */
    void recreateKeepsThePlayerOnTheNewSurface() {
        Fragment worker = screen.get().getFragmentManager().findFragmentByTag("player_worker_fragment");
        screen.recreate();
        assertSame(worker, screen.get().getFragmentManager().findFragmentByTag("player_worker_fragment"));
        SurfaceView surface = screen.get().findViewById(R.id.vc__surfaceview);
        assertEquals(1, shadowOf(surface).getFakeSurfaceHolder().getCallbacks().size());
    }

    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    @Override
    protected void after() {
        server.stop();
    }
}
