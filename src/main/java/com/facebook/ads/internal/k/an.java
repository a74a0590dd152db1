package com.facebook.ads.internal.k;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

/** Screen metrics and small view helpers for the ad views. */
public class an {

    /** The screen's display metrics, taken once when the class loads. */
    public static final DisplayMetrics a = Resources.getSystem().getDisplayMetrics();

    /** Converts a size in dp to pixels on this screen. */
    public static int a(int dp) {
        // Truncates instead of rounding: 4dp at density 2.625 is 10.5, giving 10 px.
        return (int) (dp * a.density);
    }

    public static void a(View view, Drawable background) {
        // View.setBackground needs API 16.
        view.setBackground(background);
    }

    /** Gives the view a new unique id, so that RelativeLayout rules can name it. */
    public static void a(View view) {
        // generateViewId needs API 17. Its ids do not clash with ids from the app's resources.
        view.setId(View.generateViewId());
    }
}
