package com.pelsavio.directpass.extension.helper;

import android.content.Context;

/**
 * Flags shared with the app's companion extension (autofill and browser assistant).
 */
public class AppExtensionHelper {
    static final String PREF = "APP_EXTENSION";
    static final String KEY_NO_MASTER_PIN = "NO_MASTER_PIN";

    /** true: the account has no master password now, so the extension has nothing to unlock. */
    public static void setAppExtensionNoMasterPin(Context context, boolean noMasterPin) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_NO_MASTER_PIN, noMasterPin).apply();
    }
}
