package com.facebook.ads.internal.adapters;

/** The ad's colours: one for the stacked layout, one for the layout drawn over the media. */
public class i {

    private final int color;
    private final int overMediaColor;

    public i(int color, int overMediaColor) {
        this.color = color;
        this.overMediaColor = overMediaColor;
    }

    /** The colour for the layout: the over-media colour when overMedia is true. */
    public int a(boolean overMedia) {
        // b passes its own overMedia flag here, so the CTA colour follows the layout.
        return overMedia ? overMediaColor : color;
    }
}
