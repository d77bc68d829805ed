package com.pelsavio.directpass.helper;

import android.content.Context;

import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.properties.EnvProperty;

import org.json.JSONArray;

/**
 * The user's passwords (passcards) as the server last gave them.
 */
public class PasswordHelper {
    private static PasswordHelper sInstance;
    private final Context mContext;
    /** The passcards of the last sync; empty before the first. */
    public volatile JSONArray passwords = new JSONArray();

    private PasswordHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PasswordHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PasswordHelper(context);
        }
        return sInstance;
    }

    /** Fetches the passcards from the server (asynchronously). */
    public void doSyncPasswords() {
        doSyncPasswords(null);
    }

    /** Fetches the passcards, then runs done (if any) on the main thread once they are in passwords. */
    public void doSyncPasswords(Runnable done) {
        VaultHelper.fetchList(mContext, new TowerRetrofit().getBaseAPI().passcardList("ci_session=" + EnvProperty.CI_SESSION),
                list -> {
                    passwords = list;
                    if (done != null) {
                        done.run();
                    }
                });
    }
}
