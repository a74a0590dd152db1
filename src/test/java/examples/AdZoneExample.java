package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.AdZonePrivacyManager;
import com.renriria.sdk.GDPRConsentState;
import com.renriria.sdk.PrivacyConsentActivity;
import com.renriria.sdk.PrivacyUIListener;
import com.renriria.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app opens AdZone's consent screen, the user accepts, and the app reads the saved consent back. */
@RunWith(RobolectricTestRunner.class)
public class AdZoneExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        AdZonePrivacyManager privacy = AdZonePrivacyManager.getSharedInstance();
        // The listener is called when the screen closes or fails; this one only prints what it
        // gets.
        privacy.showPrivacyConsentUI(app, new PrivacyUIListener() {
            @Override
            public void onPrivacyUIClosed(GDPRConsentState state) {
                System.out.println("AdZone: consent screen closed with " + state);
            }

            @Override
            public void onPrivacyUIFailed(AdZoneError error) {
                System.out.println("AdZone: consent screen failed with " + error);
            }
        });

        // Android starts the screen the SDK asked for; the user taps Accept.
        PrivacyConsentActivity screen = Robolectric.buildActivity(PrivacyConsentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.accept).performClick();

        // Prints what Accept stored, read back through the manager.
        System.out.println("AdZone: saved consent read back: " + privacy.getGDPRConsentState());
    }
}
