package com.pelsavio.directpass.firebase;

import android.os.Bundle;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

/**
 * Analytics events. Firebase Analytics needs Google's servers, which are not reached from here:
 * events go to the app's log only.
 */
public class FcmAnalytics {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmAnalytics.class), "[FcmAnalytics] ");

    public static void logEvent(String name, Bundle params) {
        Log.debug(name + " " + params);
    }
}
