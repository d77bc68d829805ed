package com.pelsavio.directpass.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.RetrofitTask.mfa.MfaCheckAccountResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.SettingsResponse;

/**
 * Stores what the server replies carry.
 */
public class ResponseUtils {
    /**
     * The session the account check opened is the one the 2FA calls and, once verified, the
     * sign-in use.
     */
    public static void mfaProcessCheckAccountResponse(Context context, MfaCheckAccountResponse response) {
        if (!TextUtils.isEmpty(response.getCi_session())) {
            EnvProperty.CI_SESSION = response.getCi_session();
        }
    }

    /** The value, or "" for null. */
    public static String nullCheck(String value) {
        return value == null ? "" : value;
    }

    /**
     * The account's master-password table becomes the current one (EnvProperty.MASTERPIN_TABLE and
     * the stored table and hint); nothing happens for null. The table string is the Gson JSON of
     * the bean, as the user-data call keeps it; a table from a trial sign-in (fromUserData false)
     * is kept the same way.
     */
    public static void processMasterpasswordBean(Context context, com.pelsavio.directpass.model.UserDataResponse.DataBean.MasterpasswordBean bean, boolean fromUserData) {
        if (bean == null) {
            return;
        }
        EnvProperty.MASTERPIN_TABLE = new com.google.gson.Gson().toJson(bean);
        AccountStatusHelper.setMPtable(context, EnvProperty.MASTERPIN_TABLE);
        AccountStatusHelper.setMPHint(context, nullCheck(bean.getHint()));
    }

    /** Keeps the settings of a successful answer. */
    public static void processSettingsResponse(Context context, SettingsResponse response) {
        if (response != null && "0".equals(response.getReturncode())) {
            AccountStatusHelper.setSettingsBean(context, response.getData());
        }
    }
}
