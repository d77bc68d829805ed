/*
 * Sends a first-run analytics event at most once: the first call that finds anonymous feedback
 * accepted sends it and stores a flag in a private preference file, which later calls check.
 */
package com.pelsavio.directpass.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.directpass.tracker.GlobalTracker;

/**
 * First-run events that are sent once per installation.
 */
public class FTEPrefHelper {
    private static final String PREF = "FTE_PREF";
    private static final String KEY_ANONYMOUS_FEEDBACK_SENT = "ANONYMOUS_FEEDBACK_SENT";

    /** Reports once that the user accepted anonymous feedback. */
    public static void sendFirstAcceptAnonymousFeedbackGA(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Once the flag is stored, turning feedback off and on again sends nothing more.
        if (AccountStatusHelper.getAnonymousfeedback(context) && !pref.getBoolean(KEY_ANONYMOUS_FEEDBACK_SENT, false)) {
            GlobalTracker.getInstance(context).sendEvent("CAT_AndroidFTE", "action_AcceptAnonymousFeedback");
            pref.edit().putBoolean(KEY_ANONYMOUS_FEEDBACK_SENT, true).apply();
        }
    }
}
