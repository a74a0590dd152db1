package com.facebook.ads.internal.view.component.a;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.adapters.i;
import com.facebook.ads.internal.h.f;

/**
 * Stacked layout: the media sits centred above a CTA button pinned to the bottom, and the text
 * goes through e. a(), b() and c() all return false.
 */
public class d extends b {

    /**
     * Screen width is read once at class load and used to scale the progress width.
     */
    private static final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    private final e mediaLayout;

    public d(
            Context context,
            final f config,
            final com.facebook.ads.internal.view.d.a_2 listener,
            final View adMediaView,
            @Nullable View progressBarView,
            @Nullable View skipCtaView,
            boolean isSquarish,
            i adData) {
        super(context, config, listener, adData, isSquarish);

        mediaLayout = new e(context, adMediaView);
        // The progress bar, skip view and text are handed to e, not added to this view directly.
        mediaLayout.a(progressBarView, skipCtaView, getTextContainer(), isSquarish);

        RelativeLayout.LayoutParams ctaButtonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ctaButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ctaButtonLayoutParams.setMargins(a, a, a, a);
        getCtaButton().setLayoutParams(ctaButtonLayoutParams);

        FrameLayout mediaContainer = new FrameLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // ABOVE keeps the media from overlapping the CTA; it depends on the CTA id, which is set
        // outside this class.
        layoutParams.addRule(RelativeLayout.ABOVE, getCtaButton().getId());
        mediaContainer.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.gravity = Gravity.CENTER;
        imageLayoutParams.setMargins(a, 0, a, 0);

        mediaContainer.addView(mediaLayout, imageLayoutParams);

        addView(mediaContainer);
        // The CTA is added after the media container, so it is drawn on top if the two overlap.
        addView(getCtaButton());
    }

    @Override
    public void a(
            String title,
            final String subtitle,
            final String resourceName,
            String ctaButtonText,
            String sponsoredText,
            double progressPercentage) {
        super.a(title, subtitle, resourceName, ctaButtonText, sponsoredText, progressPercentage);
        // Only a positive fraction updates the width; 0 or less leaves the previous width.
        if (progressPercentage > 0) {
            int currentWidth =
                    (int) (progressPercentage * (screenWidth - 2 * a));
            mediaLayout.a(currentWidth);
        }
    }

    @Override
    public boolean a() {
        return false;
    }


    @Override
    protected boolean b() {
        return false;
    }

    @Override
    protected boolean c() {
        return false;
    }
}
