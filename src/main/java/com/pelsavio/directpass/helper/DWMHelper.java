package com.pelsavio.directpass.helper;

import com.pelsavio.directpass.utils.DWMUtils;
import android.content.Context;

import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.repository.darkwebmonitor.AlertHistoryRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorDataRepository;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.slf4j.LoggerFactory;

/**
 * Dark-web-monitoring state of the signed-in account.
 */
public class DWMHelper {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(DWMHelper.class), "[DWM] ");
    private static final DWMHelper INSTANCE = new DWMHelper();

    public static DWMHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Closes the monitoring repositories of the account, so the next account starts from empty
     * ones.
     */
    public void closeRepositories(Context context) {
        Log.debug("closeRepositories");
        AlertHistoryRepository.close();
        MonitorDataRepository.close();
    }

    /** Feature switches of the list screens: the alert-history button and the monitoring tips. */
    public static boolean showAlertFeature = false;
    public static boolean showMonitorFeature = false;

    private static final String PREF = "DWM_HELPER";
    private static final String KEY_JWT = "ID_SECURITY_JWT";

    /** Hex SHA-256 of the lower-cased value: how the ID-security server names an e-mail address. */
    public String getSha256HashWithLowercase(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ID-security server's token (a JWT) of the account; "" until one is fetched. */
    public String getJWTToken(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY_JWT, "");
    }

    public void setJWTToken(Context context, String token) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString(KEY_JWT, token).apply();
    }

    /** Drops the token: the next ID-security call fetches a new one. */
    public void resetJWTToken(Context context) {
        setJWTToken(context, "");
    }

    /** The Authorization header value of the token. */
    public String transferToJWTFormat(String token) {
        return "Bearer " + token;
    }

    /**
     * Fetches the account's monitored e-mails for the monitoring screens; none is in this build
     * yet, so nothing is fetched.
     */
    public void getMyAccountMonitorsAsync(Context context) {
        Log.debug("getMyAccountMonitorsAsync: no monitoring screen in this build");
    }

    /** Whether the settings show the data-leak checking switch live, or hide its row. */
    public static boolean showSearchFeature = false;
    public static boolean hideSearchFeature = false;

    /**
     * Sets the data-leak checking flags for the account: a cloud account has the feature; a
     * local-mode (trial) account sees the row with the switch off.
     */
    public void refreshDwmStatus(Context context) {
        showSearchFeature = !AccountStatusHelper.isLocalMode(context);
        hideSearchFeature = false;
        Log.debug("refreshDwmStatus: show=" + showSearchFeature + " enabled=" + DWMUtils.getInstance(context).isDataLeakageCheckingEnabled());
    }
}
