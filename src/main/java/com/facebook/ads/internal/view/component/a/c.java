package com.facebook.ads.internal.view.component.a;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.view.View;

import com.facebook.ads.internal.adapters.i;
import com.facebook.ads.internal.h.f;
import com.facebook.ads.internal.k.an;
import com.facebook.ads.internal.view.c.b.q;

public class c {

    /**
     * Screen size is read once when the class loads, so later rotation does not change these
     * values.
     */
    private static final int screenWidth = an.a.widthPixels;
    private static final int screenHeight = an.a.heightPixels;

    // Screen height left for the media once the fixed margins and the top offset are taken away
    private static int heightLeftForMedia(final int topOffset) {
        // Vertical space kept free: both margins of component a_2, both margins of d, plus 16
        // converted by an.a.
        final int safeDistanceFromTop = 2 *
                com.facebook.ads.internal.view.component.a_2.a +
                2 * d.a +
                an.a(16);

        // For example, height 1920, offset 100 and 300 reserved gives 1520. The result can be
        // negative on small screens.
        return screenHeight - topOffset - safeDistanceFromTop;
    }

    public static b a(
            Context context,
            final f config,
            final com.facebook.ads.internal.view.d.a_2 listener,
            View adMediaView,
            i portraitAdData,
            i landscapeAdData,
            int topOffset,
            final int orientation,
            int mediaWidth,
            int mediaHeight) {
        return a(context, config, listener, adMediaView, portraitAdData, landscapeAdData, topOffset, orientation, mediaWidth, mediaHeight, null, null);
    }

    public static b a(
            Context context,
            final f config,
            final com.facebook.ads.internal.view.d.a_2 listener,
            View adMediaView,
            i portraitAdData,
            i landscapeAdData,
            int topOffset,
            final int orientation,
            int mediaWidth,
            int mediaHeight,
            @Nullable q progressBarView,
            @Nullable View skipCtaView) {

        // Any orientation other than portrait, including undefined, uses the landscape ad data.
        i adData = orientation == Configuration.ORIENTATION_PORTRAIT ?
                portraitAdData :
                landscapeAdData;

        // True picks the full-bleed a_2 overlay layout, false picks the stacked d layout.
        boolean alternateLayout = useOverlay(
                orientation,
                mediaWidth,
                mediaHeight,
                topOffset);

        if (progressBarView != null) {
            // 128 is about 50% alpha on the color chosen for the picked layout.
            progressBarView.setProgressBarColor(ColorUtils.setAlphaComponent(adData.a(alternateLayout), 128));
        }

        if (alternateLayout)  {
            return new a_2(
                    context,
                    config,
                    listener,
                    adMediaView,
                    progressBarView,
                    skipCtaView,
                    topOffset,
                    adData,
                    orientation == Configuration.ORIENTATION_LANDSCAPE
            );
        } else {
            return new d(
                    context,
                    config,
                    listener,
                    adMediaView,
                    progressBarView,
                    skipCtaView,
                    isSquarish(mediaWidth, mediaHeight),
                    adData);
        }
    }

    private static boolean isSquarish(int width, int height) {
        // Aspect ratio below 0.9 counts as squarish; a zero height gives -1 and so also counts.
        return aspectRatio(width, height) < 0.9;
    }

    private static boolean mediaTooTall(int width, int height, int topOffset) {
        // Uses the overlay when the media, fitted to the screen width, is taller than the height
        // left for it.
        return heightLeftForMedia(topOffset) < fittedMediaHeight(width, height);
    }

    private static boolean useOverlay(int orientation, int width, int height, int topOffset) {
        // Landscape always uses the overlay layout; portrait decides by height.
        return orientation == Configuration.ORIENTATION_LANDSCAPE || mediaTooTall(width, height, topOffset);
    }

    private static int fittedMediaHeight(int width, int height) {
        // Scaled height for the width minus both d margins. For example, (1080 - 64) / 1.5 = 677.
        // A zero height gives ratio -1 and a negative result, so the overlay is not chosen.
        return (int) ((screenWidth - d.a * 2) / aspectRatio(width, height));
    }

    private static float aspectRatio(int width, int height) {
        return height > 0 ? ((float) width) / height : -1f;
    }
}
