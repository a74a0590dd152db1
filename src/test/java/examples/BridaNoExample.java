package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.bridano.adserver.BridaNoAdServer;
import com.bridano.sdkandroid.BridaNo;
import com.bridano.sdkandroid.MovieActivity;
import com.bridano.sdkandroid.core.BridaNoBase;
import com.bridano.sdkandroid.core.SdkConfig;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** An app shows a BridaNo video ad: the stand-in ad server serves one 10 s campaign. */
@RunWith(RobolectricTestRunner.class)
public class BridaNoExample {
    @Test
    public void run() throws Exception {
        BridaNoAdServer server = serve();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        BridaNo.getInstance().init(app, "demo-app");
        cache(app, BridaNo.getInstance());

        BridaNo.getInstance().playAdForPlacement(app, "menu", -1);
        watch(Robolectric.buildActivity(MovieActivity.class, shadowOf(app).getNextStartedActivity()).setup().get());
        print("BridaNo", server);
    }

    /** Starts the stand-in ad server with the app "demo-app" and its 10 s campaign for the placement "menu". */
    static BridaNoAdServer serve() throws Exception {
        File folder = Files.createTempDirectory("adserver").toFile();
        // The campaign lasts 10 s, matching the 10000 ms that cache gives the shadows; its
        // placement must be "menu".
        Files.write(new File(folder, "demo-app.json").toPath(), ("{\"settings\": {\"appId\": \"demo-app\", \"trackingId\": \"t1\","
                + " \"reportUrl\": \"report\", \"campaignUrl\": \"campaign\"}, \"campaigns\": [{\"id\": \"ad1\","
                + " \"placementCode\": \"menu\", \"videoFileName\": \"ad.mp4\", \"duration\": 10, \"guaranteedDuration\": 5,"
                + " \"autoClose\": true, \"events\": {\"AdImpression\": \"t?e=impression\", \"AdVideoMidpoint\": \"t?e=midpoint\","
                + " \"AdVideoComplete\": \"t?e=complete\", \"AdUserBackToGame\": \"t?e=back\"}}]}").getBytes("UTF-8"));
        // The video's bytes are never played, because cache gives the shadows its length.
        Files.write(new File(folder, "ad.mp4").toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        BridaNoAdServer server = new BridaNoAdServer(folder);
        // Points the SDK at the local server before init.
        SdkConfig.getInstance().setServerUrl(server.getUrl());
        return server;
    }

    /** Waits until the SDK has cached the campaign's video. */
    static void cache(Activity app, BridaNoBase sdk) throws Exception {
        // Each pass idles the main looper so posted work runs, then sleeps to give the download
        // threads time.
        while (!sdk.videoIsAvailableForPlacement("menu")) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The device knows the cached video as a 10 s clip.
        String video = new File(app.getDir("vc_videos", 0), "ad.mp4").getPath();
        // 10000 ms is the campaign's 10 s duration.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Watches the ad to its landing screen, then goes back to the game. */
    static void watch(Activity ad) throws Exception {
        // Thirteen seconds covers the 10 s video and leaves 3 s to reach the landing screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        ad.findViewById(com.bridano.sdkandroid.R.id.vc__landing_top).performClick();
        // Gives the ad's last requests time to reach the server before print lists them and stops
        // it.
        Thread.sleep(500);
    }

    static void print(String sdk, BridaNoAdServer server) {
        System.out.println(sdk + ": the ad server recorded:");
        for (String request : server.getRequests()) {
            System.out.println("  " + request);
        }
        server.stop();
    }
}
