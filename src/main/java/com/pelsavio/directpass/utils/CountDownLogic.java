package com.pelsavio.directpass.utils;

import android.content.Context;

/**
 * A countdown kept across restarts of the app (the wait after too many wrong tries).
 */
public class CountDownLogic {
    static final String PREF = "COUNT_DOWN";

    /** Forgets the countdown: nothing is left to wait for. */
    public static void clearData(Context context) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
