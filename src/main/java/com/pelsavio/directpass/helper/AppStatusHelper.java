package com.pelsavio.directpass.helper;

import android.content.Context;
import android.provider.Settings;

/**
 * Facts about the device the app runs on.
 */
public class AppStatusHelper {
    /** The device's Android ID ("" if the system gives none). */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
