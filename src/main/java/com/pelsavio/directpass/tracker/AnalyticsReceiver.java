/*
 * Gives the app one visitor id per installation: the first call makes a random one and stores it
 * in private preferences, and later calls read that one back.
 */
package com.pelsavio.directpass.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The visitor id that analytics and the servers receive: made once per installation.
 */
public class AnalyticsReceiver {
    private static final String PREF = "ANALYTICS";
    private static final String KEY_VID = "VID";

    public static String getVID(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String vid = pref.getString(KEY_VID, null);
        if (vid == null) {
            // With its dashes removed, a UUID leaves 32 hex characters.
            vid = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString(KEY_VID, vid).apply();
        }
        return vid;
    }
}
