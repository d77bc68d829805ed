package com.pelsavio.directpass.helper;

import android.app.Activity;

/**
 * The auto-lock timer's state. A page that must not be locked while it is open blocks the
 * auto-lock and recovers it when it closes.
 */
public class PendingEventHelper {
    private static final PendingEventHelper INSTANCE = new PendingEventHelper();
    private boolean mAutoLockBlocked;

    public static PendingEventHelper getInstance() {
        return INSTANCE;
    }

    public void blockAutoLock() {
        mAutoLockBlocked = true;
    }

    public void recoverAutoLock(Activity activity) {
        mAutoLockBlocked = false;
    }
}
