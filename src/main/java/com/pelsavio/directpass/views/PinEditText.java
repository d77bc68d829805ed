package com.pelsavio.directpass.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The master-password field of the lock screen; its background drawable is tinted to show an
 * error.
 */
public class PinEditText extends AppCompatEditText {
    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
