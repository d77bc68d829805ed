package com.pelsavio.directpass.extension.helper;

import android.content.Context;

/**
 * Flags shared with the app's companion extension (the autofill assistant), kept in its own
 * preferences file.
 */
public class AppExtensionHelper {
    private static final String PREF = "APP_EXTENSION";
    private static final String KEY_NO_MASTER_PIN = "NO_MASTER_PIN";

    /** Whether the account has no vault password yet. */
    public static void setAppExtensionNoMasterPin(Context context, boolean noMasterPin) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_NO_MASTER_PIN, noMasterPin).apply();
    }

    private static final String KEY_MASTER_PIN_CHANGED = "MASTER_PIN_CHANGED";

    /** Whether the vault password changed since the extension last unlocked. */
    public static void setAppExtensionMasterPinChanged(Context context, boolean changed) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_MASTER_PIN_CHANGED, changed).apply();
    }
}
