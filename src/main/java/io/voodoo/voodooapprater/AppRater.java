/*
 * Shows a non-cancelable rating dialog with the app icon, a message and a star bar. It reports the
 * button the user taps, and for the positive button the rounded rating, to the Unity game object
 * named by TAG through UnitySendMessage.
 */
package io.voodoo.voodooapprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class AppRater {

    /**
     * Used as the receiving game object name in UnitySendMessage, so it must match the object's
     * name in the Unity scene.
     */
    private static String TAG = "VoodooAppRater";


    /**
     * Show a modal dialog to ask user to rate the application
     *
     * @param context        the current context
     * @param activity       the current activity
     * @param title          dialog title
     * @param message        dialog message
     * @param yes            positive button text
     * @param no             neutral button text
     */
    public static void Show(Context context, Activity activity, String title, String message, final String yes, String no) {
        final String packagename = context.getPackageName();

        final AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.VoodooRatingDialog);
        alert.setTitle(title);
        // With cancel disabled, back presses and outside taps do not dismiss the dialog; it closes
        // only through one of its two buttons.
        alert.setCancelable(false);

        // A failed icon lookup is ignored, and the dialog is then shown without an icon.
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packagename);
            alert.setIcon(icon);
        }
        catch (Exception e) {
        }

        final View layout = activity.getLayoutInflater().inflate(R.layout.rating_bar_layout, null);
        alert.setView(layout);

        final RatingBar ratingBar = (RatingBar)layout.findViewById(R.id.rating);
        TextView textView = (TextView)layout.findViewById(R.id.message);
        textView.setText(message);

        alert.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The float rating is rounded to a whole number and sent as text, so 3.5 stars is
                // sent as "4".
                UnityPlayer.UnitySendMessage(TAG, "OnPositiveButtonClick", "" + Math.round(ratingBar.getRating()));
            }
        });
        alert.setNeutralButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                UnityPlayer.UnitySendMessage(TAG, "OnNeutralButtonClick", "");
            }
        });

        // show() has to run before getButton, because the dialog's buttons do not exist until it
        // has been shown.
        final AlertDialog dialog = alert.create();
        dialog.show();

        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // Disable the positive button until the user rates the app
        b.setEnabled(false);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Any rating of one star or more enables the positive button. Dropping back to
                // zero disables it again, so a zero rating can never be sent.
                if(rating >= 1)
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                else
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
    }
}
