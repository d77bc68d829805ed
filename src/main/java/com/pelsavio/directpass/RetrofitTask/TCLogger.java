package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.tracker.GlobalTracker;

/**
 * Usage-tracking records ("TC" data), handed to the app's tracker.
 */
public class TCLogger {
    public static void sendTCData(Context context, String category, String action) {
        GlobalTracker.getInstance(context).sendEvent(category, action);
    }
}
