package com.bridano.sdkandroid.extensions;

import android.view.View;

/**
 * Fits the text again when the view's width changes.
 */
class AutoSizeLayoutChangeListener implements View.OnLayoutChangeListener {

    final AutoSizeTextHelper helper;

    AutoSizeLayoutChangeListener(AutoSizeTextHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a width change refits. A height-only change or a move at the same width does
        // nothing.
        if (right - left != oldRight - oldLeft) {
            helper.autoSize();
        }
    }
}
