/*
 * Wraps the page's EditText for code entry. It reports each gain of focus to an optional listener,
 * and reads, clears and tests the text after trimming surrounding whitespace.
 */
package com.pelsavio.directpass.views;

import android.app.Activity;
import android.widget.EditText;

/**
 * The six-digit code entry of the two-factor page, over the page's EditText.
 */
public class TwoFactorAuthInputBox {
    private final EditText mEditText;

    public interface OnInputBoxEventListener {
        void onGetFocus();
    }

    public TwoFactorAuthInputBox(Activity activity, EditText editText, OnInputBoxEventListener listener) {
        mEditText = editText;
        // Replaces any focus listener already set on the field; with a null listener, focus
        // changes are ignored.
        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && listener != null) {
                listener.onGetFocus();
            }
        });
    }

    public void clear() {
        mEditText.setText("");
    }

    public boolean isEmpty() {
        // Input of only whitespace counts as empty, because getText trims first.
        return getText().isEmpty();
    }

    public String getText() {
        return mEditText.getText().toString().trim();
    }
}
