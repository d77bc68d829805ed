package com.pelsavio.directpass.helper;

import com.pelsavio.directpass.utils.DWMUtils;
import android.content.Context;

import com.pelsavio.directpass.misc.MyLogger;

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
     * ones. No repository is open in this build (the monitoring screens are not in it yet).
     */
    public void closeRepositories(Context context) {
        Log.debug("closeRepositories: none open");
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
