package com.bridano.sdkandroid;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Fits the text again after each change.
 */
class AutoSizeTextWatcher implements TextWatcher {

    final AutoSizeText autoSizeText;

    AutoSizeTextWatcher(AutoSizeText autoSizeText) {
        this.autoSizeText = autoSizeText;
    }

    /**
     * Only the finished edit matters, so the two earlier callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after every change, setText included, so the fit is measured on the new text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        autoSizeText.autoSize();
    }
}
