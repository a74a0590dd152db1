package com.facebook.ads.internal.view.c.b;

import android.content.Context;
import android.view.View;

import com.facebook.ads.internal.k.an;

/** Progress bar: a 4dp strip in one colour; its width, set by the layout holding it, shows the progress. */
public class q extends View {

    public q(Context context) {
        super(context);
    }

    public void setProgressBarColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is whatever the parent's spec allows, or 0 when unspecified. The height is 4dp
        // unless the parent fixes or caps it.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(an.a(4), heightMeasureSpec));
    }
}
