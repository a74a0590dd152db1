package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import io.voodoo.voodooapprater.AppRater;

/** Plays Unity: shows the rating dialog twice, rates 4.5 stars and taps Rate, then taps Later. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterExample {
    static AlertDialog show(Activity activity) {
        // Show runs on the UI thread, and the main looper is idled so the dialog exists before it
        // is fetched.
        activity.runOnUiThread(() -> AppRater.Show(activity, activity, "Enjoying the game?",
                "Tap the stars to rate it.", "Rate", "Later"));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Registers an icon for the app's package, so looking up the application icon finds one.
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), new ColorDrawable(0xff3366cc));

        AlertDialog dialog = show(activity);
        ((RatingBar) dialog.findViewById(io.voodoo.voodooapprater.R.id.rating)).setRating(4.5f);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second dialog is answered with Later, the neutral button.
        show(activity).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idles again so callbacks posted by the buttons run before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("UnityPlayer received: " + item.msg);
        }
    }
}
