package com.facebook.ads.internal.view.component.a;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.internal.adapters.i;
import com.facebook.ads.internal.h.f;
import com.facebook.ads.internal.k.an;

/**
 * Base of the full-screen ad body layouts: builds the text container (title, subtitle and the
 * sponsored label) and the CTA button, which the subclasses place.
 */
public abstract class b extends RelativeLayout {

    /** The standard margin. */
    static final int a = an.a(16);
    /** Width and height of the skip view. */
    static final int b = an.a(48);

    private final LinearLayout textContainer;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView sponsoredView;
    private final Button ctaButton;

    /**
     * overMedia is true when the text and the CTA are drawn over the media: the text is then
     * white, and the CTA takes the ad's over-media colour.
     */
    b(Context context,
      f config,
      com.facebook.ads.internal.view.d.a_2 listener,
      i adData,
      boolean overMedia) {
        // Every view is created here, so getTextContainer and getCtaButton never return null.
        super(context);
        textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        subtitleView = new TextView(context);
        sponsoredView = new TextView(context);
        // The order of this array fixes the vertical order: title, subtitle, then sponsored label.
        for (TextView text : new TextView[] {titleView, subtitleView, sponsoredView}) {
            // Without overMedia the texts keep TextView's default colour.
            if (overMedia) {
                text.setTextColor(Color.WHITE);
            }
            // All three texts sit in one container, which a subclass places as a single view.
            textContainer.addView(text);
        }

        // The CTA is not added to this layout; the subclasses place it.
        ctaButton = new Button(context);
        // The id lets the subclasses place views relative to the CTA.
        an.a(ctaButton);
        // The colour comes from the same overMedia flag as the text colour, so text and CTA always
        // match one layout.
        ctaButton.setBackgroundColor(adData.a(overMedia));
        // The CTA text is white in both layouts.
        ctaButton.setTextColor(Color.WHITE);
    }

    /**
     * Always the same container. A subclass may add it to one parent only, since Android throws
     * when a view that has a parent is added again.
     */
    public LinearLayout getTextContainer() {
        return textContainer;
    }

    /**
     * Always the same button, so it can only have one parent.
     */
    public Button getCtaButton() {
        return ctaButton;
    }

    /** True for the layout that draws the text and CTA over the full-bleed media. */
    public abstract boolean a();

    // d returns false from b() and c(); nothing in these files reads them.
    protected boolean b() {
        return true;
    }

    /**
     * Both b() and c() default to true.
     */
    protected boolean c() {
        return true;
    }

    /**
     * Fills the texts and the CTA. resourceName and the progress fraction are not shown here;
     * d shows the fraction as the width of its progress bar.
     */
    public void a(String title,
                  String subtitle,
                  String resourceName,
                  String ctaButtonText,
                  String sponsoredText,
                  double progress) {
        // Only these four texts are set. resourceName and progress are ignored here.
        titleView.setText(title);
        subtitleView.setText(subtitle);
        sponsoredView.setText(sponsoredText);
        ctaButton.setText(ctaButtonText);
    }
}
