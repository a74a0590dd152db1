package com.facebook.ads.internal.view.component;

import com.facebook.ads.internal.k.an;

/** Component a_2: its margin, which the ad body layouts keep free above and below the media. */
public class a_2 {

    /**
     * 16dp, the same as b.a, converted once at class load.
     */
    public static final int a = an.a(16);
}
