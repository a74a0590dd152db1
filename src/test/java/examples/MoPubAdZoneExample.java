package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.LatestWebView;
import com.mopub.mobileads.MoPubErrorCode;
import com.renriria.sdk.AdActivity;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Plays MoPub: it loads the AdZone interstitial adapter by class name, shows it and prints the events it gets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LatestWebView.class)
public class MoPubAdZoneExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Loaded by name, as MoPub loads it, so this file never refers to the adapter class.
        Object adapter = Class.forName("com.mopub.mobileads.AdZoneCustomInterstitial").getDeclaredConstructor().newInstance();
        CustomEventInterstitialListener events = new CustomEventInterstitialListener() {
            public void onInterstitialLoaded() { System.out.println("MoPub: onInterstitialLoaded"); }
            public void onInterstitialFailed(MoPubErrorCode code) { System.out.println("MoPub: onInterstitialFailed " + code); }
            public void onInterstitialShown() { System.out.println("MoPub: onInterstitialShown"); }
            public void onInterstitialClicked() { System.out.println("MoPub: onInterstitialClicked"); }
            public void onInterstitialDismissed() { System.out.println("MoPub: onInterstitialDismissed"); }
        };

        // The zone id goes under adZoneID in the second map; the first map is empty.
        mopubCalls(adapter, "loadInterstitial", app, events, new HashMap<String, Object>(),
                Collections.singletonMap("adZoneID", "example-zone"));
        // The AdZone core page boots, then has the ad.
        LatestWebView.navigate("fm://loadsuccess");
        LatestWebView.navigate("fm://loadadsuccess");
        // Shown only after both navigations above have been handled.
        mopubCalls(adapter, "showInterstitial");
        // Android starts the full-screen ad, and the user closes it.
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // Back, then the full teardown, then idling, so the callbacks that the close posts get to
        // run.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** MoPub calls its adapters' protected methods from its own package; here through reflection. */
    private static void mopubCalls(Object adapter, String name, Object... args) throws Exception {
        // Every declared method with this name is invoked, so an overload would run too and throw
        // if the arguments don't fit it.
        for (Method method : CustomEventInterstitial.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                // The adapter methods are protected, and this class is outside MoPub's package.
                method.setAccessible(true);
                method.invoke(adapter, args);
            }
        }
    }
}
