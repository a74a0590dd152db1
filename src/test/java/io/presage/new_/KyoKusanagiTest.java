package io.presage.new_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;

import io.presage.actions.AddAdShortcut;
import io.presage.helper.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KyoKusanagiTest {
    /**
     * Each call builds a fresh Gson with KyoKusanagi registered for AddAdShortcut, so the parse
     * under test goes through it.
     */
    static AddAdShortcut parse(String json) {
        return new GsonBuilder().registerTypeAdapter(AddAdShortcut.class,
                new KyoKusanagi(RuntimeEnvironment.getApplication(), new Permissions())).create()
                .fromJson(json, AddAdShortcut.class);
    }

    @Test
    public void actionObjectGivesAShortcutHoldingItsAd() {
        assertNotNull(parse("{\"ad\": {}}").getAd());
        // Robolectric clears ShadowLog between tests, so an empty tag here means this parse logged
        // nothing.
        assertTrue(ShadowLog.getLogsForTag("AddAdShortcutDsz").isEmpty());
    }

    @Test
    public void actionWithoutAdGivesAShortcutWithNoAdAndNoLog() {
        // A missing "ad" key counts as no ad, not as an error: the ad is null and nothing is
        // logged.
        assertNull(parse("{\"type\": \"add_shortcut\"}").getAd());
        assertTrue(ShadowLog.getLogsForTag("AddAdShortcutDsz").isEmpty());
    }

    @Test
    public void jsonThatIsNoObjectIsLoggedAndGivesAShortcutWithNoAd() {
        // An array where an object belongs is not thrown out of fromJson: it is logged once and
        // still gives a shortcut.
        assertNull(parse("[\"ad\"]").getAd());
        assertEquals(1, ShadowLog.getLogsForTag("AddAdShortcutDsz").size());
    }
}
