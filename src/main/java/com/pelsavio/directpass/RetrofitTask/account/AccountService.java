/*
 * Looks up account info on Tower for the stored session and saves the "data" part as a string in
 * private preferences. Other code can read it there under PREF_NAME and KEY_MULTI_ACCOUNT_INFO.
 * Nothing is posted or returned. A missing session skips the request, and errors are only logged.
 */
package com.pelsavio.directpass.RetrofitTask.account;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.helper.AccountStatusHelper;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Account queries on Tower whose results are kept in the "ACCOUNT_SERVICE" preferences.
 */
public class AccountService {
    static final Logger Log = LoggerFactory.getLogger(AccountService.class);
    /**
     * Public so that readers of the stored info use the same file and key names.
     */
    public static final String PREF_NAME = "ACCOUNT_SERVICE";
    public static final String KEY_MULTI_ACCOUNT_INFO = "MULTI_ACCOUNT_INFO";

    /** Asynchronously stores the account information of the stored session; needs a session. */
    public static void queryMultiAccountInfo(final Context context) {
        // The session is read from storage here, not from EnvProperty.CI_SESSION.
        String ciSession = AccountStatusHelper.getCISession(context);
        if (TextUtils.isEmpty(ciSession)) {
            return;
        }
        // Only onResponse is overridden. The stored value changes only on a returncode "0" answer,
        // so the value stored before stays otherwise.
        new TowerRetrofit().getBaseAPI().accountInfo("ci_session=" + ciSession)
                .enqueue(new RetrofitCallback<ResponseBody>(context) {
                    @Override
                    public void onResponse(Response<ResponseBody> response) {
                        super.onResponse(response);
                        try {
                            JSONObject body = new JSONObject(response.body().string());
                            if (!body.optString("returncode").equals("0")) {
                                Log.error("queryMultiAccountInfo: returncode " + body.optString("returncode"));
                                return;
                            }
                            // String.valueOf turns a missing "data" into the text "null", which is
                            // stored. For example, {"returncode":"0"} stores "null".
                            String data = String.valueOf(body.optJSONObject("data"));
                            // apply() commits in memory at once and writes to disk in the
                            // background.
                            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                                    .putString(KEY_MULTI_ACCOUNT_INFO, data).apply();
                        } catch (Exception e) {
                            // Also catches the NullPointerException from a null body on a non-2xx
                            // answer.
                            Log.error("queryMultiAccountInfo: bad response " + e);
                        }
                    }
                });
    }
}
