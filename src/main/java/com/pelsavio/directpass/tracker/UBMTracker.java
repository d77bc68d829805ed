/*
 * Hands every caller the same tracker, which turns page views, actions with their source and
 * properties, and unlock results into debug lines in the app's log.
 */
package com.pelsavio.directpass.tracker;

import android.content.Context;

import com.pelsavio.directpass.misc.MyLogger;

import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * User-behaviour analytics. No analytics service is reached from here: records go to the app's
 * log only.
 */
public class UBMTracker {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(UBMTracker.class), "[UBM] ");
    private static final UBMTracker INSTANCE = new UBMTracker();

    public static UBMTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void recordPageEvent(String page) {
        Log.debug("page " + page);
    }

    public void recordCustomActionEvent(String action, UBMProperty.actionSource source, Map<String, String> properties) {
        Log.debug("action " + action + " from " + source + " " + properties);
    }

    public void recordUnlockPinResult(UBMProperty.actionSource source, Boolean success) {
        // success is a Boolean object, so a null one prints as "success=null" instead of failing.
        Log.debug("unlock from " + source + " success=" + success);
    }
}
