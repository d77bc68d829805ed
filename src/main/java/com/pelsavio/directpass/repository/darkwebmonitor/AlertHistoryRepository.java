package com.pelsavio.directpass.repository.darkwebmonitor;

import android.content.Context;

/**
 * The signed-in account's dark-web alert history, one repository per account: the list screens'
 * alert view model reads it. DWMHelper.closeRepositories closes it when the account changes.
 */
public class AlertHistoryRepository {
    private static AlertHistoryRepository sInstance;
    private final Context mContext;

    private AlertHistoryRepository(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AlertHistoryRepository getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AlertHistoryRepository(context);
        }
        return sInstance;
    }

    /** Drops the repository; the next getInstance opens a new one. */
    public static synchronized void close() {
        sInstance = null;
    }
}
