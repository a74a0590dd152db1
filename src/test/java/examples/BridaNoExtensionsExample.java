package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bridano.adserver.BridaNoAdServer;
import com.bridano.sdkandroid.extensions.BridaNo;
import com.bridano.sdkandroid.extensions.MovieActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The same ad as BridaNoExample, shown through the extensions package's BridaNo. */
@RunWith(RobolectricTestRunner.class)
public class BridaNoExtensionsExample {
    @Test
    public void run() throws Exception {
        // Same server, cache polling and watching as BridaNoExample; only the SDK classes differ.
        BridaNoAdServer server = BridaNoExample.serve();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        // The extensions instance must be the one passed to cache, because cache polls the
        // instance it is given.
        BridaNo.getInstance().init(app, "demo-app");
        BridaNoExample.cache(app, BridaNo.getInstance());

        BridaNo.getInstance().playAdForPlacement(app, "menu", -1);
        BridaNoExample.watch(Robolectric.buildActivity(MovieActivity.class, shadowOf(app).getNextStartedActivity()).setup().get());
        BridaNoExample.print("BridaNo extensions", server);
    }
}
