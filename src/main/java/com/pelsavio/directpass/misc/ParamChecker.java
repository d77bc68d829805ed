package com.pelsavio.directpass.misc;

import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks what the user typed before anything is sent.
 */
public class ParamChecker {
    /** An e-mail field must hold an e-mail address; any other field must not be blank. */
    public static boolean checkInputEditText(EditText editText) {
        String text = editText.getText().toString().trim();
        int variation = editText.getInputType() & InputType.TYPE_MASK_VARIATION;
        if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
            return Patterns.EMAIL_ADDRESS.matcher(text).matches();
        }
        return !text.isEmpty();
    }
}
