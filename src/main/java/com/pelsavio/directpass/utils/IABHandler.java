package com.pelsavio.directpass.utils;

import android.app.Activity;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for Google Play Billing (not the real store, which can't be reached here): every
 * purchase answers unpaid, so nothing is ever acknowledged or consumed.
 */
public class IABHandler {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(IABHandler.class), "[IAB] ");
    private static final IABHandler INSTANCE = new IABHandler();

    public static IABHandler getInstance() {
        return INSTANCE;
    }

    /** Acknowledges a paid purchase at the store; the store answers unpaid, so it is left as it is. */
    public void acknowledgePurchase(Object purchase) {
        Log.warn("purchase not paid: not acknowledged");
    }

    /**
     * Opens the store's page to buy, or to see and manage, the subscription; the store answers
     * unpaid: false, nothing bought and no subscription to show.
     */
    public boolean launchPurchaseFlow(Activity activity) {
        Log.warn("store answers unpaid");
        return false;
    }

    /** Consumes a paid one-off purchase at the store; the store answers unpaid, so it is left. */
    public void consumePurchase(Object purchase) {
        Log.warn("purchase not paid: not consumed");
    }
}
