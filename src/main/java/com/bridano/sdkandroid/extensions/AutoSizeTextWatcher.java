package com.bridano.sdkandroid.extensions;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Fits the text again after each change.
 */
class AutoSizeTextWatcher implements TextWatcher {

    final AutoSizeTextHelper helper;

    AutoSizeTextWatcher(AutoSizeTextHelper helper) {
        this.helper = helper;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fits once per edit, after the text is final. The other two callbacks do nothing.
        helper.autoSize();
    }
}
