package com.pelsavio.directpass.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.directpass.helper.DWMHelper;

import java.util.HashSet;
import java.util.Set;
import com.pelsavio.directpass.misc.MyLogger;
import org.slf4j.LoggerFactory;

/**
 * Dark-web-monitoring switches of the app: which monitoring features show, and the e-mail
 * addresses the user asked to monitor, unverified or verified.
 */
public class DWMUtils {
    private static final String PREF = "DWM_UTILS";
    private static final String KEY_UNVERIFIED_EMAILS = "UNVERIFIED_EMAILS";
    private static final String KEY_VERIFIED_EMAILS = "VERIFIED_EMAILS";
    private static DWMUtils sInstance;

    public enum Feature { ALERT_HISTORY }

    public enum FeatureStatus { SHOW, HIDE }

    /** Where an e-mail verification was started from. */
    public enum VerifyFlow { ID_SECURITY_FLOW }

    private final SharedPreferences mPref;

    private DWMUtils(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static synchronized DWMUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DWMUtils(context);
        }
        return sInstance;
    }

    /** Records the address as asked for but not verified. */
    public void unverifiedEmailAdd(String email) {
        Set<String> emails = new HashSet<>(getUnverifiedEmails());
        emails.add(email);
        mPref.edit().putStringSet(KEY_UNVERIFIED_EMAILS, emails).apply();
    }

    /** The addresses recorded as asked for but not verified. */
    public Set<String> getUnverifiedEmails() {
        return mPref.getStringSet(KEY_UNVERIFIED_EMAILS, new HashSet<String>());
    }

    /** Records the address as verified (DWMEvent 8001): it leaves the unverified ones. */
    public void verifiedEmailAdd(String email) {
        Set<String> unverified = new HashSet<>(getUnverifiedEmails());
        unverified.remove(email);
        Set<String> verified = new HashSet<>(mPref.getStringSet(KEY_VERIFIED_EMAILS, new HashSet<String>()));
        verified.add(email);
        mPref.edit().putStringSet(KEY_UNVERIFIED_EMAILS, unverified).putStringSet(KEY_VERIFIED_EMAILS, verified).apply();
    }

    public boolean isEmailVerified(String email) {
        return mPref.getStringSet(KEY_VERIFIED_EMAILS, new HashSet<String>()).contains(email);
    }

    public FeatureStatus getFeatureStatus(Feature feature) {
        switch (feature) {
            case ALERT_HISTORY:
                return DWMHelper.showAlertFeature ? FeatureStatus.SHOW : FeatureStatus.HIDE;
            default:
                return FeatureStatus.HIDE;
        }
    }

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(DWMUtils.class), "[DWM] ");

    /**
     * Registers the device's push endpoint for the account's alerts. No push service runs in this
     * build (Firebase messaging needs Google's servers), so there is no endpoint to register.
     */
    public void registerEndpointArn() {
        Log.debug("registerEndpointArn: no push endpoint");
    }

    private static final String KEY_DATA_LEAKAGE_CHECKING = "DATA_LEAKAGE_CHECKING";

    /** Whether the account's e-mail addresses are checked for data leaks (on until turned off). */
    public boolean isDataLeakageCheckingEnabled() {
        return mPref.getBoolean(KEY_DATA_LEAKAGE_CHECKING, true);
    }

    public void enableDataLeakageChecking(boolean enable) {
        mPref.edit().putBoolean(KEY_DATA_LEAKAGE_CHECKING, enable).apply();
    }
}
