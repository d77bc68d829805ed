package com.pelsavio.directpass.repository.darkwebmonitor;

import android.content.Context;

/**
 * The signed-in account's monitored items (e-mail addresses and other personal data), one
 * repository per account: the list screens' alert view model reads it.
 * DWMHelper.closeRepositories closes it when the account changes.
 */
public class MonitorDataRepository {
    private static MonitorDataRepository sInstance;
    private final Context mContext;

    private MonitorDataRepository(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized MonitorDataRepository getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MonitorDataRepository(context);
        }
        return sInstance;
    }

    /** Drops the repository; the next getInstance opens a new one. */
    public static synchronized void close() {
        sInstance = null;
    }
}
