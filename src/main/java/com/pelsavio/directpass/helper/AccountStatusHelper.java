package com.pelsavio.directpass.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaCheckAccountResponse;
import com.pelsavio.directpass.phone.TrendApplication;

import java.util.Locale;

/**
 * Account, session, consent and mode state, kept in the app's preferences. Methods without a
 * Context use the application's.
 */
public class AccountStatusHelper {
    private static final String PREF = "ACCOUNT_STATUS";
    private static final String KEY_LOCAL_MODE = "LOCAL_MODE";
    private static final String KEY_LOGGED_IN = "LOGGED_IN";
    private static final String KEY_DOMAIN = "DOMAIN";
    private static final String KEY_EULA = "EULA_ACCEPTED";
    private static final String KEY_GDPR = "GDPR_ACCEPTED";
    private static final String KEY_ANONYMOUS_FEEDBACK = "ANONYMOUS_FEEDBACK";
    private static final String KEY_CI_SESSION = "CI_SESSION";
    private static final String KEY_CI_SESSION_BREEZE = "CI_SESSION_BREEZE";
    private static final String KEY_IMPORTING_DATA = "IMPORTING_DATA";

    /** The local-mode trial is offered only where its own check says so; globally it is not. */
    private static final boolean GLOBAL_LOCAL_MODE_SUPPORTED = false;

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    private static SharedPreferences pref() {
        return pref(TrendApplication.getContext());
    }

    public static boolean isLocalMode(Context context) {
        return pref(context).getBoolean(KEY_LOCAL_MODE, false);
    }

    public static void setLocalMode(Context context, boolean localMode) {
        pref(context).edit().putBoolean(KEY_LOCAL_MODE, localMode).apply();
    }

    public static boolean isCurrentLoggedIn(Context context) {
        return pref(context).getBoolean(KEY_LOGGED_IN, false);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        pref(context).edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public static void setDomain(Context context, String domain) {
        pref(context).edit().putString(KEY_DOMAIN, domain).apply();
    }

    public static void acceptEula() {
        pref().edit().putBoolean(KEY_EULA, true).apply();
    }

    public static void acceptGDPR() {
        pref().edit().putBoolean(KEY_GDPR, true).apply();
    }

    public static boolean eulaAccepted() {
        return pref().getBoolean(KEY_EULA, false);
    }

    public static void setAnonymousfeedback(Context context, boolean allowed) {
        pref(context).edit().putBoolean(KEY_ANONYMOUS_FEEDBACK, allowed).apply();
    }

    public static boolean getAnonymousfeedback(Context context) {
        return pref(context).getBoolean(KEY_ANONYMOUS_FEEDBACK, false);
    }

    public static boolean globalLocalModeSupported() {
        return GLOBAL_LOCAL_MODE_SUPPORTED;
    }

    /** The Japanese local-mode trial is offered on devices set to Japan. */
    public static boolean jpLocalModeSupported() {
        return Locale.JAPAN.getCountry().equals(TrendApplication.getContext().getResources()
                .getConfiguration().getLocales().get(0).getCountry());
    }

    public static String getCISession(Context context) {
        return getCISession(context, false);
    }

    public static String getCISession(Context context, boolean isBreezeEnabled) {
        return pref(context).getString(isBreezeEnabled ? KEY_CI_SESSION_BREEZE : KEY_CI_SESSION, "");
    }

    public static void setCISession(Context context, String ciSession, boolean isBreezeEnabled) {
        pref(context).edit().putString(isBreezeEnabled ? KEY_CI_SESSION_BREEZE : KEY_CI_SESSION, ciSession).apply();
    }

    public static void forceClearCISession(Context context) {
        pref(context).edit().remove(KEY_CI_SESSION).remove(KEY_CI_SESSION_BREEZE).apply();
    }

    public static boolean isImportingData(Context context) {
        return pref(context).getBoolean(KEY_IMPORTING_DATA, false);
    }

    private static final String KEY_MFA_CONFIG = "MFA_CONFIG";

    /** The account's two-factor config as last fetched (null clears it). */
    public static void writeMfaConfig(Context context, MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig) {
        pref(context).edit().putString(KEY_MFA_CONFIG, new Gson().toJson(mfaConfig)).apply();
    }

    public static MfaCheckAccountResponse.DataBean.MfaConfig readMfaConfig(Context context) {
        return new Gson().fromJson(pref(context).getString(KEY_MFA_CONFIG, "null"), MfaCheckAccountResponse.DataBean.MfaConfig.class);
    }
}
