package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdZonePrivacyManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AdZonePrivacyManager privacy = AdZonePrivacyManager.getSharedInstance();
    /**
     * Written on the server's thread and read on the test's thread.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private HttpServer privacyService;
    /**
     * volatile because the handler reads these on the server's thread.
     */
    private volatile int status = 200;
    private volatile String answer;

    /** The privacy service, reached through the JVM's HTTP proxy settings. */
    @Before
    public void startPrivacyService() throws Exception {
        // Port 0 lets the system pick a free port.
        privacyService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        privacyService.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            // answer must be set before the first request, or the handler throws.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        privacyService.start();
        // Plain HTTP requests go through this proxy, so the service is answered here whatever its
        // host. A proxied request line carries the full URL, which is why asked holds
        // URL_GDPR_INFO itself.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(privacyService.getAddress().getPort()));
    }

    @After
    public void stopPrivacyService() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        privacyService.stop(0);
    }

    /** Asks whether GDPR applies, as the host does, and waits for the answer on the main thread. */
    private GDPRApplies ask(Context context) throws InterruptedException {
        final List<GDPRApplies> answers = new ArrayList<>();
        privacy.isGDPRApplicable(context, applies -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            answers.add(applies);
        });
        // Waits up to 2000 x 5 ms = 10 s, idling the main looper so the posted answer can arrive.
        for (int i = 0; i < 2000 && answers.isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The callback must fire exactly once.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void gdprApplicabilityComesFromThePrivacyService() throws Exception {
        answer = "{\"applies\":true}";
        assertEquals(GDPRApplies.YES, ask(context));
        answer = "{\"applies\":false}";
        assertEquals(GDPRApplies.NO, ask(context));
        assertEquals(Arrays.asList(AdZonePrivacyManager.URL_GDPR_INFO, AdZonePrivacyManager.URL_GDPR_INFO), asked);
    }

    @Test
    public void failedRequestsAndUnreadableAnswersGiveUnknown() throws Exception {
        answer = "{\"applies\":true}";
        ask(context);
        status = 500;
        assertEquals(GDPRApplies.UNKNOWN, ask(context));
        // A failed request leaves what was learned before.
        assertEquals(GDPRApplies.YES, privacy.getGdprApplies());
        status = 200;
        // An answer that is not JSON gives UNKNOWN and, unlike a failed request, replaces the
        // earlier YES.
        answer = "<html>";
        assertEquals(GDPRApplies.UNKNOWN, ask(context));
        assertEquals(GDPRApplies.UNKNOWN, privacy.getGdprApplies());

        List<GDPRApplies> answers = new ArrayList<>();
        // With no Context the answer is UNKNOWN at once, without idling the looper.
        privacy.isGDPRApplicable(null, answers::add);
        assertEquals(Arrays.asList(GDPRApplies.UNKNOWN), answers);
    }

    @Test
    public void savedConsentIsReadBackWhenTheSdkFirstGetsAContext() throws Exception {
        // As an earlier run left it, while this run only holds a consent that has no Context yet.
        context.getSharedPreferences("adZonePreferences", Context.MODE_PRIVATE).edit()
                .putInt("gdprconsentstate", GDPRConsentState.DENIED.getIntValue()).commit();
        AdZone.updateGDPRConsent(null, GDPRConsentState.ACCEPTED, null);
        answer = "{}";

        ask(context);

        // The saved DENIED wins over the ACCEPTED that was set without a Context.
        assertEquals(GDPRConsentState.DENIED, privacy.getGDPRConsentState());
    }

    @Test
    public void updateGDPRConsentStoresTheConsentAndAnswersOnce() throws Exception {
        answer = "{\"applies\":true}";
        ask(context);
        List<String> events = new ArrayList<>();
        privacy.showPrivacyConsentUI(context, (PrivacyUIListener) Recorder.listener(events, PrivacyUIListener.class));

        AdZone.updateGDPRConsent(context, GDPRConsentState.ACCEPTED,
                (GDPRConsentChangeListener) Recorder.listener(events, GDPRConsentChangeListener.class));

        // Only the consent listener hears anything, and only once. The privacy UI listener gets no
        // call.
        assertEquals(Arrays.asList("onGDPRConsentChanged ACCEPTED YES"), events);
        assertEquals(GDPRConsentState.ACCEPTED.getIntValue(), context.getSharedPreferences("adZonePreferences",
                Context.MODE_PRIVATE).getInt("gdprconsentstate", -1));
    }
}
