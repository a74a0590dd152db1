package com.facebook.ads.internal.adapters;

/** The ad's colours: one for the stacked layout, one for the layout drawn over the media. */
public class i {

    private final int a;
    private final int b;

    public i(int color, int overMediaColor) {
        a = color;
        b = overMediaColor;
    }

    /** The colour for the layout: the over-media colour when overMedia is true. */
    public int a(boolean overMedia) {
        return overMedia ? b : a;
    }
}
