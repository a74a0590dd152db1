package com.facebook.ads.internal.view.component.a;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.k.an;

/**
 * The media of the stacked layout d, with the progress bar along the media's bottom edge, the
 * skip view in its top-right corner, and the text over the bottom of the media or under it.
 */
class e extends RelativeLayout {

    private final View media;
    @Nullable
    private View progressBar;

    e(Context context, View adMediaView) {
        super(context);
        media = adMediaView;
        // An existing id is kept. Only a media view without one gets a generated id, which the
        // ALIGN_BOTTOM and BELOW rules below need.
        if (media.getId() == NO_ID) {
            an.a(media);
        }
        // The media's own height decides where the progress bar and the text land.
        addView(media, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** overMedia puts the text over the bottom of the media, else the text goes under it. */
    void a(@Nullable View progressBarView, @Nullable View skipCtaView, View textContainer, boolean overMedia) {
        // Kept even when null, so a(int) does nothing for a layout without a bar.
        progressBar = progressBarView;
        if (progressBarView != null) {
            // No width until a(int) gives the progress.
            LayoutParams progressBarParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            // Only the bottom edge is aligned, so the bar grows rightward from the left edge.
            progressBarParams.addRule(ALIGN_BOTTOM, media.getId());
            addView(progressBarView, progressBarParams);
        }
        if (skipCtaView != null) {
            LayoutParams skipParams = new LayoutParams(b.b, b.b);
            skipParams.addRule(ALIGN_PARENT_TOP);
            skipParams.addRule(ALIGN_PARENT_RIGHT);
            // The 48dp skip view sits 16dp in from the top and right edges.
            skipParams.setMargins(b.a, b.a, b.a, b.a);
            addView(skipCtaView, skipParams);
        }
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(overMedia ? ALIGN_BOTTOM : BELOW, media.getId());
        // Over the media, the bottom margin lifts the text 16dp above the media's bottom edge.
        // Under it, the top margin leaves 16dp between media and text, with no bottom margin.
        textParams.setMargins(b.a, b.a, b.a, overMedia ? b.a : 0);
        addView(textContainer, textParams);
    }

    /** Sets the progress bar's width in pixels. */
    void a(int width) {
        if (progressBar != null) {
            // The bar is the one added with its params above, so getLayoutParams is set.
            progressBar.getLayoutParams().width = width;
            progressBar.requestLayout();
        }
    }
}
