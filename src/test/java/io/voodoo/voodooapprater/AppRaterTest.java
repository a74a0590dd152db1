package io.voodoo.voodooapprater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    private AlertDialog dialog;
    private RatingBar rating;
    private Button yes;
    /**
     * Checked with assertSame below, so the dialog has to show this very drawable.
     */
    private final Drawable icon = new ColorDrawable(0xff3366cc);

    @Before
    public void show() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The game's launcher icon, as the device's package manager would report it.
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), icon);
        AppRater.Show(activity, activity, "Enjoying it?", "Rate us", "Rate", "Later");
        // Show must create and show the dialog before returning, or there would be no latest
        // dialog here.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        rating = dialog.findViewById(R.id.rating);
        yes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** What Unity received, as its log shows it. */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
        return messages;
    }

    @Test
    public void ratingAndRateSendsRoundedStars() {
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying it?", shadowOf(dialog).getTitle().toString());
        assertEquals("Rate us", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertSame(icon, ((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        assertEquals("Rate", yes.getText().toString());

        // 3.5 stars must reach Unity as "4".
        rating.setRating(3.5f);
        yes.performClick();
        // Work posted by the click runs only when the main looper is idled, so the assertions
        // below wait on it.
        shadowOf(Looper.getMainLooper()).idle();

        // Messages arrive through the UnityPlayer stub, which logs each one as
        // GameObject.Method("message").
        assertEquals(List.of("VoodooAppRater.OnPositiveButtonClick(\"4\")"), unityMessages());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateIsEnabledFromOneStarOnly() {
        // Rate is off until at least one whole star is set, stays off at half a star, and turns
        // off again at zero.
        assertFalse(yes.isEnabled());
        rating.setRating(0.5f);
        assertFalse(yes.isEnabled());
        rating.setRating(1f);
        assertTrue(yes.isEnabled());
        rating.setRating(0f);
        assertFalse(yes.isEnabled());
    }

    @Test
    public void backDoesNotCloseAndLaterSendsEmptyMessage() {
        // Back leaves the dialog open and sends Unity nothing.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertTrue(unityMessages().isEmpty());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Later sends an empty message rather than a rating.
        assertEquals(List.of("VoodooAppRater.OnNeutralButtonClick(\"\")"), unityMessages());
        assertFalse(dialog.isShowing());
    }
}
