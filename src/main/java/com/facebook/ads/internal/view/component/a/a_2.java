package com.facebook.ads.internal.view.component.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.adapters.i;
import com.facebook.ads.internal.h.f;
import com.facebook.ads.internal.k.an;

/**
 * Full-bleed layout: media fills the view and the text plus CTA sit in an overlay pinned to the
 * bottom over a gradient. a() returns true for this layout.
 */
public class a_2 extends b {

    public a_2(
            final Context context,
            final f config,
            final com.facebook.ads.internal.view.d.a_2 listener,
            final View adMediaView,
            @Nullable View progressBarView,
            @Nullable View skipCtaView,
            int top,
            i adData,
            boolean isLandscape) {
        // Passes true as the last flag to the base class; d passes its isSquarish value in the
        // same position.
        super(context, config, listener, adData, true);

        RelativeLayout overlayLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        overlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Dark-to-transparent gradient behind the text and the CTA button
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {0x96000000, Color.TRANSPARENT});
        gradient.setCornerRadius(0f);
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // The gradient goes from 0x96 alpha black at the bottom to transparent at the top, so text
        // stays readable over any media.
        an.a(overlayLayout, gradient);

        LinearLayout container = new LinearLayout(context);
        // Landscape puts text and CTA side by side, portrait stacks the CTA under the text; the
        // width and margin choices below depend on this.
        container.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        container.setGravity(Gravity.BOTTOM);
        an.a(container);

        RelativeLayout.LayoutParams containerParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With a progress bar below, the bottom margin is halved, e.g. a = 16 gives 8, so the bar
        // sits close to the controls.
        containerParams.setMargins(a, 0, a, progressBarView != null ? a / 2 : a);

        LinearLayout.LayoutParams ctaParams =
                new LinearLayout.LayoutParams(
                        isLandscape ?
                                LinearLayout.LayoutParams.WRAP_CONTENT :
                                LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // The CTA gap goes on the left in a row and on top in a column, so it always separates the
        // button from the text.
        ctaParams.setMargins(isLandscape ? a : 0, isLandscape ? 0 : a, 0, 0);

        LinearLayout.LayoutParams textContainerParams = new LinearLayout.LayoutParams(
                        isLandscape ?
                                0 :
                                LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        textContainerParams.setMargins(0, 0, 0, 0);
        // Weight 1 with width 0 in landscape lets the text take the space the CTA leaves. In
        // portrait the width is MATCH_PARENT and the weight has no effect on width.
        textContainerParams.weight = 1;

        container.addView(getTextContainer(), textContainerParams);
        container.addView(getCtaButton(), ctaParams);

        overlayLayout.addView(container, containerParams);

        if (progressBarView != null) {
            RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressBarParams.setMargins(0, 0, 0, 0);
            // BELOW uses container.getId(), the id that an.a(container) gave it above.
            progressBarParams.addRule(RelativeLayout.BELOW, container.getId());
            overlayLayout.addView(progressBarView, progressBarParams);
        }

        // The media is added first so the overlay and skip view added after it are drawn on top.
        addView(adMediaView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(overlayLayout, overlayLayoutParams);

        if (skipCtaView != null) {
            RelativeLayout.LayoutParams skipContainerParams = new RelativeLayout.LayoutParams(
                    b,
                    b);
            skipContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            skipContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The top margin adds top so the skip view clears the offset the caller reports.
            skipContainerParams.setMargins(a, a + top, a, a);

            addView(skipCtaView, skipContainerParams);
        }
    }

    @Override
    public boolean a() {
        return true;
    }
}
