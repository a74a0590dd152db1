package com.bridano.sdkandroid;

import android.view.View;

/**
 * Fits the text again when the view's width changes.
 */
class AutoSizeLayoutListener implements View.OnLayoutChangeListener {

    final AutoSizeText autoSizeText;

    AutoSizeLayoutListener(AutoSizeText autoSizeText) {
        this.autoSizeText = autoSizeText;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a width change refits the text. A move, or a height change alone, leaves the size
        // as it is.
        if (right - left != oldRight - oldLeft) {
            autoSizeText.autoSize();
        }
    }
}
