/*
 * Plain static fields with no locking, set and read directly by any code. They start empty or at
 * the defaults below and last only as long as the process, so a restart resets every session
 * value.
 */
package com.pelsavio.directpass.properties;

/**
 * Process-wide session state, shared by the screens and the network tasks.
 */
public class EnvProperty {
    public static String CI_SESSION = "";
    public static String VID = "";
    public static String MASTERPIN_TABLE = "";
    public static String MASTER_PIN = "";
    public static String RUNTIME_GOLDEN_KEY = "";
    public static String SESSION_KEY = "";
    public static String OLD_PASSWORD = "";
    public static int IMPORT_BATCH_ITEM_SIZE = 50;
    public static String encryptedSessionKeyPackage = "";
    public static String Set_Cookie_STR = "";
    public static String MIGRATION_URL = "";
    public static String USER_AGENT = "DP_ANDROID_Tower_3_5";
    public static boolean MIGRATION_ALERT_DISMISS = false;
    public static CharSequence SYNC_TIME = "";
    public static boolean USER_LOCK = false;
    public static boolean STOP_TOWER = false;
    /**
     * Overwritten in TrendApplication.onCreate with the stored choice, so the false here holds
     * only until that runs.
     */
    public static boolean ENABLE_SCREEN_CAPTURE = false;
    public static String DP_3_5_DOMAIN = "";
    public static boolean IS_POST_USECOOKIE = false;
    public static boolean IsDwmAlertDeepLinkGoThruWelcomePage = false;
    public static boolean USE_COOKIE = false;
    public static boolean GET_COOKIE = false;
    public static String TEST_CREATEINFO = "";
    public static boolean IS_CREATE_ACCOUNT = false;
    /** The cloud account's master-password table while a local (trial) user moves to it. */
    public static com.pelsavio.directpass.model.UserDataResponse.DataBean.MasterpasswordBean BACKUP_CLOUD_MPBEAN = null;
}
