/*
 * Clickable text span that passes its fixed id to the callback registered last; until one is
 * registered, clicks do nothing.
 */
package com.pelsavio.directpass.helper;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span that reports its id to a registered callback.
 */
public class TrendStrSpan extends ClickableSpan {
    public interface SpanCallback {
        void doClick(int id);
    }

    private final int id;
    private SpanCallback callback;

    public TrendStrSpan(int id) {
        this.id = id;
    }

    public void registerCallback(SpanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View widget) {
        // Registering null again puts the span back to ignoring clicks.
        if (callback != null) {
            callback.doClick(id);
        }
    }
}
