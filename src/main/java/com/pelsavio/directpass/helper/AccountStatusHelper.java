/*
 * Wraps one private SharedPreferences file with static getters and setters for sign-in, sessions,
 * vault password, local-mode trial, import, licence, sort and security settings. Every write uses
 * apply, which updates the in-memory copy at once and saves to disk in the background. The MFA
 * config and the server settings are stored as Gson JSON and parsed again on each read, and every
 * licence query is derived from the stored settings. updateUserStatus copies the stored session
 * into EnvProperty static fields, and logout empties both the file's account keys and those
 * fields.
 */
package com.pelsavio.directpass.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.directpass.model.AccountData;
import com.google.gson.Gson;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaCheckAccountResponse;
import com.pelsavio.directpass.phone.TrendApplication;

import java.util.Locale;
import com.pelsavio.directpass.utils.MyPref;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;

/**
 * Account, session, consent and mode state, kept in the app's preferences. Methods without a
 * Context use the application's.
 */
public class AccountStatusHelper {
    /**
     * myPref opens this same file through MyPref, so keys written there share this namespace with
     * the keys below.
     */
    private static final String PREF = "ACCOUNT_STATUS";
    private static final String KEY_LOCAL_MODE = "LOCAL_MODE";
    private static final String KEY_LOGGED_IN = "LOGGED_IN";
    private static final String KEY_DOMAIN = "DOMAIN";
    private static final String KEY_EULA = "EULA_ACCEPTED";
    private static final String KEY_GDPR = "GDPR_ACCEPTED";
    private static final String KEY_ANONYMOUS_FEEDBACK = "ANONYMOUS_FEEDBACK";
    private static final String KEY_CI_SESSION = "CI_SESSION";
    private static final String KEY_CI_SESSION_BREEZE = "CI_SESSION_BREEZE";
    /**
     * Set together with IMPORTING_KIND by startImporting and cleared by finishImportingData.
     */
    private static final String KEY_IMPORTING_DATA = "IMPORTING_DATA";

    /** The local-mode trial is offered only where its own check says so; globally it is not. */
    private static final boolean GLOBAL_LOCAL_MODE_SUPPORTED = false;

    /**
     * MODE_PRIVATE keeps the file to this app; Android caches the SharedPreferences instance per
     * name, so opening it on every access is cheap.
     */
    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application context from TrendApplication, so methods without a Context reach the
     * same file as those with one.
     */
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

    /**
     * Nothing in this class sets the EULA or GDPR flag back to false, and logout keeps both.
     */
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
        // Compares only the country of the first configured locale with Japan's country code; the
        // language plays no part, so Japanese set under another country does not count.
        return Locale.JAPAN.getCountry().equals(TrendApplication.getContext().getResources()
                .getConfiguration().getLocales().get(0).getCountry());
    }

    public static String getCISession(Context context) {
        return getCISession(context, false);
    }

    /**
     * Breeze and non-Breeze sessions use separate keys, so setting one never overwrites the other;
     * the result is "" when nothing is stored.
     */
    public static String getCISession(Context context, boolean isBreezeEnabled) {
        return pref(context).getString(isBreezeEnabled ? KEY_CI_SESSION_BREEZE : KEY_CI_SESSION, "");
    }

    public static void setCISession(Context context, String ciSession, boolean isBreezeEnabled) {
        pref(context).edit().putString(isBreezeEnabled ? KEY_CI_SESSION_BREEZE : KEY_CI_SESSION, ciSession).apply();
    }

    /**
     * Removes both session keys, whereas setEmptyCISession writes "" to the non-Breeze key only.
     */
    public static void forceClearCISession(Context context) {
        pref(context).edit().remove(KEY_CI_SESSION).remove(KEY_CI_SESSION_BREEZE).apply();
    }

    public static boolean isImportingData(Context context) {
        return pref(context).getBoolean(KEY_IMPORTING_DATA, false);
    }

    private static final String KEY_ACCOUNT = "ACCOUNT";
    private static final String KEY_MP_HINT = "MP_HINT";
    private static final String KEY_MP_TABLE = "MP_TABLE";
    private static final String KEY_RESET_MASTER_PIN_IN_PROGRESS = "RESET_MASTER_PIN_IN_PROGRESS";
    private static final String KEY_TRIAL_DUE_DATE = "TRIAL_DUE_DATE";
    private static final String KEY_TRIAL_EXPIRED = "TRIAL_EXPIRED";
    private static final String KEY_LOCAL_PURCHASED_NO_ACCOUNT = "LOCAL_MODE_PURCHASED_BUT_NOT_CREATE_ACCOUNT";
    private static final String KEY_LOCAL_ACCOUNT_NO_MASTER_PIN = "LOCAL_MODE_ACCOUNT_CREATED_BUT_NO_MASTER_PIN";
    private static final String KEY_LOCAL_ACCOUNT_NOT_UPLOADED = "LOCAL_MODE_ACCOUNT_CREATED_BUT_NOT_UPLOAD_DATA";

    /** The signed-in account (its password is not kept: ""). */
    public static AccountData getAccountInfo(Context context) {
        // With no account stored, the account name is "" as well.
        return new AccountData(pref(context).getString(KEY_ACCOUNT, ""), "");
    }

    public static String getMPHINT(Context context) {
        return pref(context).getString(KEY_MP_HINT, "");
    }

    public static void setMPHint(Context context, String hint) {
        pref(context).edit().putString(KEY_MP_HINT, hint).apply();
    }

    /** The master-password table of the account ("" = none). */
    public static String getMPtable(Context context) {
        return pref(context).getString(KEY_MP_TABLE, "");
    }

    public static void setMPtable(Context context, String table) {
        pref(context).edit().putString(KEY_MP_TABLE, table).apply();
    }

    public static void setResetMasterPinInProgress(Context context, boolean inProgress) {
        pref(context).edit().putBoolean(KEY_RESET_MASTER_PIN_IN_PROGRESS, inProgress).apply();
    }

    /**
     * In local mode (trial), marks the trial expired once its due date has passed; a trial with
     * no due date on record counts as expired.
     */
    public static void checkLocalModeTrialValidity(Context context) {
        if (!isLocalMode(context)) {
            return;
        }
        // Recomputed on each call in local mode and left untouched otherwise, so isTrialExpired
        // keeps the last result after local mode ends. Example: with a due date that
        // setSettingsBean put 3 days ahead, the flag stays false until that moment and becomes
        // true on the first call after it.
        long due = pref(context).getLong(KEY_TRIAL_DUE_DATE, 0);
        pref(context).edit().putBoolean(KEY_TRIAL_EXPIRED, System.currentTimeMillis() >= due).apply();
    }

    public static void setLocalModePurchasedButNotCreateAccount(Context context, boolean purchased) {
        pref(context).edit().putBoolean(KEY_LOCAL_PURCHASED_NO_ACCOUNT, purchased).apply();
    }

    public static boolean isLocalModeAccountCreatedButNoMasterPin(Context context) {
        return pref(context).getBoolean(KEY_LOCAL_ACCOUNT_NO_MASTER_PIN, false);
    }

    public static void setLocalModeAccountCreatedButNoMasterPin(Context context, boolean value) {
        pref(context).edit().putBoolean(KEY_LOCAL_ACCOUNT_NO_MASTER_PIN, value).apply();
    }

    public static boolean isLocalModeAccountCreatedButNotUploadData(Context context) {
        return pref(context).getBoolean(KEY_LOCAL_ACCOUNT_NOT_UPLOADED, false);
    }

    public static void setLocalModeAccountCreatedButNotUploadData(Context context, boolean value) {
        pref(context).edit().putBoolean(KEY_LOCAL_ACCOUNT_NOT_UPLOADED, value).apply();
    }

    private static final String KEY_MFA_CONFIG = "MFA_CONFIG";

    /** The account's two-factor config as last fetched (null clears it). */
    public static void writeMfaConfig(Context context, MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig) {
        // Gson writes null as the text "null", which readMfaConfig parses back to null.
        pref(context).edit().putString(KEY_MFA_CONFIG, new Gson().toJson(mfaConfig)).apply();
    }

    public static MfaCheckAccountResponse.DataBean.MfaConfig readMfaConfig(Context context) {
        // The default "null" makes a never-written config read as null too, so callers get null
        // rather than an empty object.
        return new Gson().fromJson(pref(context).getString(KEY_MFA_CONFIG, "null"), MfaCheckAccountResponse.DataBean.MfaConfig.class);
    }

    private static final String KEY_CONSUMER_ACCOUNT_ID = "CONSUMER_ACCOUNT_ID";

    private static final String KEY_MASTER_PIN = "MASTER_PIN";

    private static final String KEY_EXISTING_USER = "EXISTING_USER";

    private static final String KEY_FINGERPRINT_MODE = "FINGERPRINT_MODE";

    private static final String KEY_SYNC_TIME = "SYNC_TIME";

    /** The signed-in account: its e-mail and its consumer account id (caid). */
    public static void setAccountInfo(Context context, String account, String consumerAccountId) {
        // The e-mail and the caid are written in one edit, so they are applied together.
        pref(context).edit().putString(KEY_ACCOUNT, account).putString(KEY_CONSUMER_ACCOUNT_ID, consumerAccountId).apply();
    }

    public static String getConsumerAccountID(Context context) {
        return pref(context).getString(KEY_CONSUMER_ACCOUNT_ID, "");
    }

    public static AccountAuthenticationBean getAccountAuthenticationBean(Context context) {
        // Builds a new bean on each call, holding whatever caid is stored at that moment ("" if
        // none).
        return new AccountAuthenticationBean(getConsumerAccountID(context));
    }

    /** The account as the vault server knows it. */
    public static class AccountAuthenticationBean {
        /**
         * Final, and set only through the package-private constructor, so code outside this
         * package gets a bean only from getAccountAuthenticationBean.
         */
        private final String accountID;

        AccountAuthenticationBean(String accountID) {
            this.accountID = accountID;
        }

        public String getAccountID() {
            return accountID;
        }
    }

    public static String getMasterPin(Context context) {
        return pref(context).getString(KEY_MASTER_PIN, "");
    }

    /**
     * Kept as given under MASTER_PIN until clearMasterPin or logout removes it.
     */
    public static void setMasterPin(Context context, String masterPin) {
        pref(context).edit().putString(KEY_MASTER_PIN, masterPin).apply();
    }

    public static void clearMasterPin(Context context) {
        pref(context).edit().remove(KEY_MASTER_PIN).apply();
    }

    public static void setExistingUser(Context context, boolean existing) {
        pref(context).edit().putBoolean(KEY_EXISTING_USER, existing).apply();
    }

    /** Whether the vault is unlocked with biometrics. */
    public static boolean getFingerprintMode(Context context) {
        return pref(context).getBoolean(KEY_FINGERPRINT_MODE, false);
    }

    public static void setFingerprintMode(Context context, boolean on) {
        pref(context).edit().putBoolean(KEY_FINGERPRINT_MODE, on).apply();
    }

    /** Stores now as the last sync time. */
    public static void setSyncTime(Context context) {
        pref(context).edit().putLong(KEY_SYNC_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * These keys hold a local user's sign-in to a cloud account: the progress flag, plus the cloud
     * account, master password, table and hint kept during it; logout removes none of them.
     */
    private static final String KEY_TRIAL_SIGNIN = "TRIAL_SIGNIN_IN_PROGRESS";
    private static final String KEY_CLOUD_MP_STR = "CLOUD_MP_STR";
    private static final String KEY_CLOUD_MP_TABLE = "CLOUD_MP_TABLE";
    private static final String KEY_CLOUD_MP_HINT = "CLOUD_MP_HINT";
    private static final String KEY_CLOUD_ACCOUNT = "CLOUD_ACCOUNT";
    private static final String KEY_IMPORTING_KIND = "IMPORTING_KIND";

    /** Told when a local (trial) user's sign-in to a cloud account starts or ends. */
    public interface OnTrialSigninChanged {
        void onChanged(boolean inProgress);
    }

    /** Told the session to roll back when a trial sign-in is cancelled. */
    public interface OnSigninCanceled {
        void checkResult(String ciSession);
    }

    /** A local (trial) user's sign-in to a cloud account has started (from the settings). */
    public static void startTrialSigninOnSettings(Context context, OnTrialSigninChanged callback) {
        setTrialSignin(context, true, callback);
    }

    public static boolean isTrialSigninInProgress(Context context) {
        return pref(context).getBoolean(KEY_TRIAL_SIGNIN, false);
    }

    public static void finishTrialSignin(Context context, OnTrialSigninChanged callback) {
        setTrialSignin(context, false, callback);
    }

    /** Ends the trial sign-in; the callback gets the stored session, which the caller rolls back. */
    public static void cancelTrialSignin(Context context, OnSigninCanceled callback) {
        // The flag is cleared first, with no change callback; the callback, if given, then
        // receives the non-Breeze session as it is stored now, "" if none.
        setTrialSignin(context, false, null);
        if (callback != null) {
            callback.checkResult(getCISession(context));
        }
    }

    private static void setTrialSignin(Context context, boolean inProgress, OnTrialSigninChanged callback) {
        // The flag is written before the callback runs, so isTrialSigninInProgress already returns
        // the new value inside onChanged.
        pref(context).edit().putBoolean(KEY_TRIAL_SIGNIN, inProgress).apply();
        if (callback != null) {
            callback.onChanged(inProgress);
        }
    }

    public static void setEmptyCISession(Context context) {
        // Writes "" rather than removing the key, and touches only the non-Breeze session;
        // getCISession reads "" in both cases.
        pref(context).edit().putString(KEY_CI_SESSION, "").apply();
    }

    /** The cloud account's master password typed during a trial sign-in. */
    public static void backupCloudMPstr(Context context, String mpStr) {
        pref(context).edit().putString(KEY_CLOUD_MP_STR, mpStr).apply();
    }

    public static String getCloudMPStr(Context context) {
        return pref(context).getString(KEY_CLOUD_MP_STR, "");
    }

    public static void backupCloudMPtable(Context context, String mpTable) {
        pref(context).edit().putString(KEY_CLOUD_MP_TABLE, mpTable).apply();
    }

    public static String getCloudMPTable(Context context) {
        return pref(context).getString(KEY_CLOUD_MP_TABLE, "");
    }

    public static void backupCloudMPhint(Context context, String hint) {
        pref(context).edit().putString(KEY_CLOUD_MP_HINT, hint).apply();
    }

    public static void backupCloudAccount(Context context, String account) {
        pref(context).edit().putString(KEY_CLOUD_ACCOUNT, account).apply();
    }

    public static String getCloudAccount(Context context) {
        return pref(context).getString(KEY_CLOUD_ACCOUNT, "");
    }

    /** Import of the local data into the cloud account: which kind is on its way. */
    public static void startImportingPasscards(Context context) {
        startImporting(context, "passcards");
    }

    public static void startImportingNotes(Context context) {
        startImporting(context, "notes");
    }

    public static void startImportingVaults(Context context) {
        startImporting(context, "vaults");
    }

    private static void startImporting(Context context, String kind) {
        // One edit sets the flag and the kind together, so isImportingData and the
        // isImportingNotes and isImportingVaults checks agree after each start or finish.
        pref(context).edit().putBoolean(KEY_IMPORTING_DATA, true).putString(KEY_IMPORTING_KIND, kind).apply();
    }

    public static boolean isImportingNotes(Context context) {
        // Once finishImportingData has removed the kind, the default "" makes both kind checks
        // false.
        return "notes".equals(pref(context).getString(KEY_IMPORTING_KIND, ""));
    }

    public static boolean isImportingVaults(Context context) {
        return "vaults".equals(pref(context).getString(KEY_IMPORTING_KIND, ""));
    }

    public static void finishImportingData(Context context) {
        pref(context).edit().putBoolean(KEY_IMPORTING_DATA, false).remove(KEY_IMPORTING_KIND).apply();
    }

    /** Whether the local-mode trial has ended (as checkLocalModeTrialValidity last found). */
    public static boolean isTrialExpired(Context context) {
        return pref(context).getBoolean(KEY_TRIAL_EXPIRED, false);
    }

    /** The account-status preferences as a MyPref, for flags kept by key (ManageMyVPFragment). */
    public static MyPref myPref(Context context) {
        // MyPref gets the same file name, so its keys and this class's share one store; logout
        // removes only the keys it lists.
        return new MyPref(context, PREF);
    }

    private static final String KEY_SESSION_KEY = "SESSION_KEY";

    private static final String KEY_SESSION_KEY_PACKAGE = "SESSION_KEY_PACKAGE";

    private static final String KEY_NEED_MIGRATION = "NEED_MIGRATION";

    private static final String KEY_SETTINGS = "SETTINGS";

    public static String getSessionKey(Context context) {
        return pref(context).getString(KEY_SESSION_KEY, "");
    }

    public static void setSessionKey(Context context, String sessionKey) {
        pref(context).edit().putString(KEY_SESSION_KEY, sessionKey).apply();
    }

    /** The session key encrypted under the vault key, as the last unlock left it. */
    public static void setSessionKeyPackage(Context context, String sessionKeyPackage) {
        pref(context).edit().putString(KEY_SESSION_KEY_PACKAGE, sessionKeyPackage).apply();
    }

    /** The signed-in account's e-mail. */
    public static String getUSERNAME(Context context) {
        return pref(context).getString(KEY_ACCOUNT, "");
    }

    /** Whether the account's vault is still on the legacy vault service ("true"/"false"). */
    public static boolean getNeedMigration(Context context) {
        // Stored as text: parseBoolean is true only for "true" in any case, so any other text,
        // like the "false" default, reads as false.
        return Boolean.parseBoolean(pref(context).getString(KEY_NEED_MIGRATION, "false"));
    }

    public static void setNeedMigration(Context context, String needMigration) {
        // Expects the text "true" or "false", which getNeedMigration parses.
        pref(context).edit().putString(KEY_NEED_MIGRATION, needMigration).apply();
    }

    /**
     * Keeps the account's settings as the server last sent them, and the trial's due date from the
     * licence's remaining days.
     */
    public static void setSettingsBean(Context context, UserDataResponse.DataBean.SettingsBean settings) {
        // The settings JSON goes in the same editor as the due date, so both are applied together;
        // null settings are stored as the text "null".
        SharedPreferences.Editor editor = pref(context).edit().putString(KEY_SETTINGS, new Gson().toJson(settings));
        // Each level of the chain is checked for null, so a response without licence info leaves
        // the stored due date as it was.
        String remainDays = settings == null || settings.getUser_license() == null || settings.getUser_license().getLicense_info() == null
                ? null : settings.getUser_license().getLicense_info().getRemainDays();
        if (remainDays != null) {
            // Whole days in milliseconds from now: "14" gives now + 14 × 86,400,000 = now +
            // 1,209,600,000 ms. Text that is not a number makes parseLong throw before apply, so
            // nothing from this call is saved.
            editor.putLong(KEY_TRIAL_DUE_DATE, System.currentTimeMillis() + Long.parseLong(remainDays) * 24 * 60 * 60 * 1000);
        }
        editor.apply();
    }

    /** The stored settings; with none stored, empty ones (nothing known about the licence). */
    private static UserDataResponse.DataBean.SettingsBean getSettingsBean(Context context) {
        // The default "{}" parses to an empty bean, while a stored "null" from
        // setSettingsBean(null) parses to null; the check below covers that case.
        UserDataResponse.DataBean.SettingsBean settings = new Gson().fromJson(pref(context).getString(KEY_SETTINGS, "{}"), UserDataResponse.DataBean.SettingsBean.class);
        return settings == null ? new UserDataResponse.DataBean.SettingsBean() : settings;
    }

    public static UserDataResponse.DataBean.SettingsBean.SubscriptionInfoBean getSubscriptionInfoBean(Context context) {
        // A missing sub-object is replaced by an empty bean at each level, so the licence helpers
        // below always get a bean and never null.
        UserDataResponse.DataBean.SettingsBean.SubscriptionInfoBean info = getSettingsBean(context).getSubscription_info();
        return info == null ? new UserDataResponse.DataBean.SettingsBean.SubscriptionInfoBean() : info;
    }

    public static UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean getLicenseInfoBean(Context context) {
        UserDataResponse.DataBean.SettingsBean.UserLicenseBean license = getSettingsBean(context).getUser_license();
        // A missing user_license and a missing license_info both give an empty LicenseInfoBean, so
        // callers use its getters without checking the bean for null.
        return license == null || license.getLicense_info() == null
                ? new UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean() : license.getLicense_info();
    }

    /**
     * Puts the stored session back into the process-wide state when the process has none (the
     * lock screen can be the first page after a restart).
     */
    public static void updateUserStatus(Context context) {
        // Fills only the fields that are empty, so a session already in memory wins over the
        // stored one; when storage also holds "", the field stays "".
        if (EnvProperty.CI_SESSION.isEmpty()) {
            EnvProperty.CI_SESSION = getCISession(context);
        }
        if (EnvProperty.SESSION_KEY.isEmpty()) {
            EnvProperty.SESSION_KEY = getSessionKey(context);
        }
    }

    /** Signed out: the account, its session, vault password, keys and settings are forgotten. */
    public static void logout(Context context) {
        // One edit removes the account, session, key, settings, MFA, biometric and sync-time
        // values; local-mode, trial, cloud backup, import, sort, security and consent keys are
        // kept.
        pref(context).edit().remove(KEY_LOGGED_IN).remove(KEY_CI_SESSION).remove(KEY_CI_SESSION_BREEZE)
                .remove(KEY_ACCOUNT).remove(KEY_CONSUMER_ACCOUNT_ID).remove(KEY_MASTER_PIN).remove(KEY_MP_TABLE)
                .remove(KEY_MP_HINT).remove(KEY_SESSION_KEY).remove(KEY_SESSION_KEY_PACKAGE)
                .remove(KEY_NEED_MIGRATION).remove(KEY_SETTINGS).remove(KEY_MFA_CONFIG).remove(KEY_FINGERPRINT_MODE)
                .remove(KEY_SYNC_TIME).apply();
        // The in-memory copies are emptied as well, so code that reads EnvProperty no longer sees
        // the old session or keys, and a later updateUserStatus finds "" in storage.
        EnvProperty.CI_SESSION = "";
        EnvProperty.SESSION_KEY = "";
        EnvProperty.MASTER_PIN = "";
        EnvProperty.MASTERPIN_TABLE = "";
        EnvProperty.RUNTIME_GOLDEN_KEY = "";
        EnvProperty.encryptedSessionKeyPackage = "";
    }

    private static final String KEY_PASSWORD_SORT = "PASSWORD_SORT";

    /**
     * A separate key, so the local-mode order never overwrites the account's PASSWORD_SORT.
     */
    private static final String KEY_TRIAL_PASSWORD_SORT = "TRIAL_PASSWORD_SORT";

    private static final String KEY_NOTE_SORT = "NOTE_SORT";

    /** The password list's order: "A-Z", "Recently" or "default" (none chosen yet). */
    public static String getPasswordSortFromSettings(Context context) {
        return pref(context).getString(KEY_PASSWORD_SORT, "default");
    }

    public static void setPasswordSortBy(Context context, String sortBy) {
        pref(context).edit().putString(KEY_PASSWORD_SORT, sortBy).apply();
    }

    /** The password list's order in local mode (trial), kept apart from the account's. */
    public static void setTrialPasswordSorting(Context context, String sortBy) {
        pref(context).edit().putString(KEY_TRIAL_PASSWORD_SORT, sortBy).apply();
    }

    /** The secure-note list's order: "A2Z" or "Recently" (the default). */
    public static String getSecureNoteSortByFromSettings(Context context) {
        return pref(context).getString(KEY_NOTE_SORT, "Recently");
    }

    public static void setSecureNoteSortByFromSettings(Context context, String sortBy) {
        pref(context).edit().putString(KEY_NOTE_SORT, sortBy).apply();
    }

    private static final String KEY_ALLOW_SCREENSHOTS = "ALLOW_SCREENSHOTS";

    private static final String KEY_FORM_FILLING = "FORM_FILLING";

    private static final String KEY_AUTO_LOCK_TIME_MODE = "AUTO_LOCK_TIME_MODE";

    private static final String KEY_SESSION_CONTROL = "SESSION_CONTROL";

    private static final String KEY_SEND_LOG_TIME = "SEND_LOG_TIME";

    /** Licence length: the period the licence renews over, none for a one-time purchase. */
    public enum LIC_DURATION { ONE_TIME_PURCHASE, MONTHLY, YEARLY, QUARTERLY }

    /** The service the licence was sold through; OTHER for one the app does not name. */
    public enum LIC_SERVICE_ID { CESSP_FULL, CESSP_TRIAL, BBY_FULL, LegalShield_FULL, RETAIL_FULL, GMO_FULL, OTHER }

    /** subscription_info.license_type as the server sends it: 0 free or trial, 1 paid, 2 expired. */
    private static int getLicenseType(Context context) {
        // Read again from the stored settings on each call; the three checks below compare it with
        // 0, 1 and 2, so any other value makes all three false.
        return getSubscriptionInfoBean(context).getLicense_type();
    }

    public static boolean isLicenseFree(Context context) {
        return getLicenseType(context) == 0;
    }

    public static boolean isLicensePremium(Context context) {
        return getLicenseType(context) == 1;
    }

    public static boolean isLicenseExpired(Context context) {
        return getLicenseType(context) == 2;
    }

    public static LIC_SERVICE_ID getServiceID(Context context) {
        String serviceID = getLicenseInfoBean(context).getServiceID();
        for (LIC_SERVICE_ID id : LIC_SERVICE_ID.values()) {
            // Matches the enum name ignoring case, so "cessp_full" gives CESSP_FULL;
            // equalsIgnoreCase is false for null, so a missing or unknown id falls through to
            // OTHER.
            if (id.name().equalsIgnoreCase(serviceID)) {
                return id;
            }
        }
        return LIC_SERVICE_ID.OTHER;
    }

    public static boolean isCESSP(Context context) {
        LIC_SERVICE_ID id = getServiceID(context);
        // Both the full and the trial CESSP licences count.
        return id == LIC_SERVICE_ID.CESSP_FULL || id == LIC_SERVICE_ID.CESSP_TRIAL;
    }

    public static boolean isGMOVewsion(Context context) {
        return getServiceID(context) == LIC_SERVICE_ID.GMO_FULL;
    }

    /** From license_info.autoRenewPeriod ("monthly", "yearly", "quarterly"); none is a one-time purchase. */
    public static LIC_DURATION getLicenseDuration(Context context) {
        String period = getLicenseInfoBean(context).getAutoRenewPeriod();
        for (LIC_DURATION duration : LIC_DURATION.values()) {
            // "Yearly" gives YEARLY; the text "one_time_purchase" also matches by name, and null
            // or any other text falls through to ONE_TIME_PURCHASE.
            if (duration.name().equalsIgnoreCase(period)) {
                return duration;
            }
        }
        return LIC_DURATION.ONE_TIME_PURCHASE;
    }

    public static boolean isAutoRenewAccount(Context context) {
        // parseBoolean gives false for null and for anything other than "true" in any case.
        return Boolean.parseBoolean(getLicenseInfoBean(context).getAutoRenew());
    }

    /** The Play subscription the licence was bought as; "" when it was not bought on Play. */
    public static String getSubscriptionSkuName(Context context) {
        String sku = getLicenseInfoBean(context).getSkuName();
        // A null sku becomes "", so isGoogleSubscriptionLicense only has to test isEmpty.
        return sku == null ? "" : sku;
    }

    public static boolean isGoogleSubscriptionLicense(Context context) {
        return !getSubscriptionSkuName(context).isEmpty();
    }

    /** The local-mode trial's due date (yyyy/MM/dd); "" with none on record. */
    public static String getDueDateString() {
        long due = pref().getLong(KEY_TRIAL_DUE_DATE, 0);
        // Formatted in the device's default locale and time zone, so the time zone decides which
        // day is shown for a due time near midnight.
        return due == 0 ? "" : new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.getDefault()).format(new java.util.Date(due));
    }

    /** The last sync time as text; "" before the first sync. */
    public static String getSyncTime(Context context) {
        long time = pref(context).getLong(KEY_SYNC_TIME, 0);
        // Uses the device locale's default date-and-time format and the default time zone.
        return time == 0 ? "" : java.text.DateFormat.getDateTimeInstance().format(new java.util.Date(time));
    }

    /** When troubleshooting logs were last sent; "" if never. */
    public static String getSendLogTime(Context context) {
        // Returned as the stored text, not formatted here.
        return pref(context).getString(KEY_SEND_LOG_TIME, "");
    }

    public static void setAllowScreenshots(Context context, boolean allow) {
        pref(context).edit().putBoolean(KEY_ALLOW_SCREENSHOTS, allow).apply();
    }

    public static boolean getAllowScreenshots(Context context) {
        // Defaults to false, so screenshots are not allowed until this is set.
        return pref(context).getBoolean(KEY_ALLOW_SCREENSHOTS, false);
    }

    public static void setFormFillingMode(Context context, boolean on) {
        pref(context).edit().putBoolean(KEY_FORM_FILLING, on).apply();
    }

    /** 0 lock always, 1..7 after security_auto_lock_time[mode] minutes, 8 never. */
    public static int getAutoLockTimeMode(Context context) {
        // Defaults to 0 when never set.
        return pref(context).getInt(KEY_AUTO_LOCK_TIME_MODE, 0);
    }

    /** 0 low, 1 high security. */
    public static int getSessionControl(Context context) {
        // Defaults to 0 when never set.
        return pref(context).getInt(KEY_SESSION_CONTROL, 0);
    }
}
