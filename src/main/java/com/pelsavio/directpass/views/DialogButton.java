package com.pelsavio.directpass.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The button of CustomDialog's button rows; a plain Button.
 */
public class DialogButton extends AppCompatButton {
    public DialogButton(Context context) {
        super(context);
    }

    public DialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
