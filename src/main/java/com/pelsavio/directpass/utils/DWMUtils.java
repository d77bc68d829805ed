package com.pelsavio.directpass.utils;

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
}
