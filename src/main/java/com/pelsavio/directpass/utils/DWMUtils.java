package com.pelsavio.directpass.utils;

import com.pelsavio.directpass.phone.TrendApplication;
import android.content.Context;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

/**
 * Dark-web-monitoring switches of the signed-in account.
 */
public class DWMUtils {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(DWMUtils.class), "[DWM] ");
    private static DWMUtils sInstance;

    public static synchronized DWMUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DWMUtils();
        }
        return sInstance;
    }

    /**
     * Registers the device's push endpoint for the account's alerts. No push service runs in this
     * build (Firebase messaging needs Google's servers), so there is no endpoint to register.
     */
    public void registerEndpointArn() {
        Log.debug("registerEndpointArn: no push endpoint");
    }

    private static final String PREF = "DWM";
    private static final String KEY_DATA_LEAKAGE_CHECKING = "DATA_LEAKAGE_CHECKING";

    /** Whether the account's e-mail addresses are checked for data leaks (on until turned off). */
    public boolean isDataLeakageCheckingEnabled() {
        return TrendApplication.getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(KEY_DATA_LEAKAGE_CHECKING, true);
    }

    public void enableDataLeakageChecking(boolean enable) {
        TrendApplication.getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_DATA_LEAKAGE_CHECKING, enable).apply();
    }
}
