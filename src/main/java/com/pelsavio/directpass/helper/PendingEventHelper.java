package com.pelsavio.directpass.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelsavio.directpass.activity.ValidateMasterPassword;
import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

/**
 * The auto-lock timer: when a screen goes to the background the timer starts, and if no screen
 * stops it in time a signed-in user meets the lock screen again. A page that must not be locked
 * while it is open blocks the auto-lock and recovers it when it closes.
 */
public class PendingEventHelper {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(PendingEventHelper.class), "[AutoLock] ");
    static final long AUTO_LOCK_DELAY_MS = 5 * 60 * 1000;
    private static final PendingEventHelper INSTANCE = new PendingEventHelper();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mLock;
    private boolean mAutoLockBlocked;

    public static PendingEventHelper getInstance() {
        return INSTANCE;
    }

    public void stopAutoLockTime() {
        if (mLock != null) {
            mHandler.removeCallbacks(mLock);
            mLock = null;
        }
    }

    public void resetAutoLockTime(Activity activity) {
        stopAutoLockTime();
        if (mAutoLockBlocked) {
            return;
        }
        final Context context = activity.getApplicationContext();
        mLock = () -> {
            mLock = null;
            if (AccountStatusHelper.isCurrentLoggedIn(context)) {
                Log.info("auto-lock: show the lock screen");
                context.startActivity(new Intent(context, ValidateMasterPassword.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        mHandler.postDelayed(mLock, AUTO_LOCK_DELAY_MS);
    }

    public void blockAutoLock() {
        mAutoLockBlocked = true;
        stopAutoLockTime();
    }

    public void recoverAutoLock(Activity activity) {
        mAutoLockBlocked = false;
        resetAutoLockTime(activity);
    }
}
