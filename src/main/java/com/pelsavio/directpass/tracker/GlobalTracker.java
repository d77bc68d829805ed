package com.pelsavio.directpass.tracker;

import android.content.Context;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

/**
 * Usage tracking. No tracking service is reached from here: events go to the app's log only.
 */
public class GlobalTracker {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(GlobalTracker.class), "[Tracker] ");
    private static final GlobalTracker INSTANCE = new GlobalTracker();

    public static GlobalTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void sendEvent(String category, String action) {
        sendEvent(category, action, "");
    }

    public void sendEvent(String category, String action, String label) {
        Log.debug(category + "/" + action + "/" + label);
    }
}
