package com.pelsavio.directpass.utils;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for Google Play Billing (not the real store, which can't be reached here): every
 * purchase answers unpaid, so nothing is ever acknowledged. Only a test may set purchases paid
 * (paidForTests), from the tests' own code; nothing in the app sets it.
 */
public class IABHandler {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(IABHandler.class), "[IAB] ");
    private static final IABHandler INSTANCE = new IABHandler();

    /** Whether the store reports purchases as paid. False: set only by tests. */
    public static boolean paidForTests = false;

    public static IABHandler getInstance() {
        return INSTANCE;
    }

    /** Acknowledges a paid purchase at the store; an unpaid one is left as it is. */
    public void acknowledgePurchase(Object purchase) {
        if (!paidForTests) {
            Log.warn("purchase not paid: not acknowledged");
            return;
        }
        Log.info("purchase acknowledged (stand-in: no store reached)");
    }

    /** Consumes a paid one-off purchase at the store, so it can be bought again; an unpaid one is left. */
    public void consumePurchase(Object purchase) {
        if (!paidForTests) {
            Log.warn("purchase not paid: not consumed");
            return;
        }
        Log.info("purchase consumed (stand-in: no store reached)");
    }
}
