package com.pelsavio.directpass.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.pelsavio.directpass.misc.MyLogger;

import java.util.Locale;

import org.slf4j.LoggerFactory;

/**
 * Static utilities shared by the screens.
 */
public class CommonUtils {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(CommonUtils.class), "[CommonUtils] ");
    private static final String APP_PREF = "APP_PREF";
    private static final String KEY_FIRST_TIME_LAUNCHED = "FIRST_TIME_LAUNCHED";

    /** The display locale as language-COUNTRY, e.g. "en-US". */
    public static String getDispLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /** Records a handled failure; no crash service runs here, so it goes to the log. */
    public static void recordNonFatalException(String message) {
        Log.error("non-fatal: " + message);
    }

    public static void recordNonFatalException(String message, Object detail) {
        recordNonFatalException(message + " " + detail);
    }

    /** Runs the action on the main thread after the delay. */
    public static void delayedUiAction(Runnable action, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMs);
    }

    /** Slides the view up into place from below. */
    public static void animateViewIn(View view, long durationMs, ViewPropertyAnimatorListenerAdapter listener) {
        view.setTranslationY(view.getHeight());
        ViewCompat.animate(view).translationY(0).setDuration(durationMs).setListener(listener).start();
    }

    public static boolean isFirstTimeLaunched(Context context) {
        return appPref(context).getBoolean(KEY_FIRST_TIME_LAUNCHED, true);
    }

    public static void setFirstTimeLaunched(Context context) {
        appPref(context).edit().putBoolean(KEY_FIRST_TIME_LAUNCHED, false).apply();
    }

    public static void acquireNotificationPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    private static SharedPreferences appPref(Context context) {
        return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
    }
}
