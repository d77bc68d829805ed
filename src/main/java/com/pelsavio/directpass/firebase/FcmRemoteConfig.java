package com.pelsavio.directpass.firebase;

import android.content.Context;

import com.pelsavio.directpass.phone.TrendApplication;

/**
 * Feature flags. Firebase Remote Config needs Google's servers, which are not reached from here:
 * the flags are a local setting in the app's preferences, off unless set.
 */
public class FcmRemoteConfig {
    private static final String PREF = "REMOTE_CONFIG";
    private static final FcmRemoteConfig INSTANCE = new FcmRemoteConfig();

    public static FcmRemoteConfig getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key) {
        return TrendApplication.getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
