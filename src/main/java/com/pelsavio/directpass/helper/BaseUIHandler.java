package com.pelsavio.directpass.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on a screen's worker looper, holding the screen's context.
 */
public class BaseUIHandler extends Handler {
    protected final Context mContext;

    public BaseUIHandler(Looper looper, Context context) {
        super(looper);
        mContext = context;
    }
}
