package com.pelsavio.directpass.firebase;

import android.app.Activity;
import android.content.Context;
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

    public static void setUserPropertyMfaDefaultMethod(Context context, String method) {
        Log.debug("user property mfa_default_method=" + method);
    }

    public static void logEventMfaVerification(int success, String result, String method) {
        Log.debug("finish_mfa_verification success=" + success + " result=" + result + " method=" + method);
    }

    public static void logScreenView(Activity activity, String screenName) {
        Log.debug("screen_view " + screenName);
    }

    public static void logEventFinishSignin(String origin, int success) {
        Log.debug("finish_signin origin=" + origin + " success=" + success);
    }

    /** Forgets the analytics state of the account (user id and properties). */
    public static void resetAnalyticsState(Context context) {
        Log.debug("reset analytics state");
    }

    public static void setUserPropety(String key, String value) {
        Log.debug("user property " + key + "=" + value);
    }

    public static void logEventFinishInputMP(String way, int success, String reason) {
        Log.debug("finish_input_mp way=" + way + " success=" + success + " reason=" + reason);
    }

    public static void sendUserDataAnalytics(Context context) {
        Log.debug("user data analytics");
    }

    public static void logEventClickLearnMoreLink(String feature, String page) {
        Log.debug("click_learn_more_link feature=" + feature + " page=" + page);
    }
}
