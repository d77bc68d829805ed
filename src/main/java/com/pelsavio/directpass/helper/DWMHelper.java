package com.pelsavio.directpass.helper;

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
}
