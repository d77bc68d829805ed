/*
 * A LinearLayoutManager with only the context constructor, so its lists scroll vertically and are
 * not reversed.
 */
package com.pelsavio.directpass.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The list screens' layout manager.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {
    public WrapLinearLayoutManager(Context context) {
        super(context);
    }
}
