/*
 * Runs OpenID Connect sign-in in three steps: an intent for the identity provider's authorize
 * page, an HTTP form post that trades the returned code or a refresh token for tokens, and a
 * vault-server sign-in with the access token. The token request and the sign-in run on a new
 * worker thread, and onSuccess, onFailure and onGotAccessToken are each queued to the activity's
 * UI thread. The access token is saved under CLIENT_ID before the callback gets it. A successful
 * vault sign-in sets the session in EnvProperty and the account state flags, then starts a
 * device-status read.
 */
package com.pelsavio.directpass.OpenID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsavio.directpass.RetrofitTask.ReadDeviceStatusTask;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.views.CommonViews;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OpenID Connect sign-in: the identity provider's sign-in page is opened for a result, its
 * authorization code (or a sign-on token) is exchanged for tokens, and the access token signs the
 * user in to the vault server, which then reports the device status (1170/1171).
 */
public class OIDAuthHelper {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(OIDAuthHelper.class), "[OIDC] ");
    public static final String ACTION_AUTHORIZE = "com.pelsavio.directpass.OIDC_AUTHORIZE";
    public static final String CLIENT_ID = "PWM_ANDROID";
    public static final String REDIRECT_URI = "com.pelsavio.directpass:/oauth2redirect";
    public static final int REQUEST_CODE_AUTH = 9001;
    private static final OIDAuthHelper INSTANCE = new OIDAuthHelper();
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Receives the outcome of a sign-in. authenticateWithCallback fills in mActivity, which is the
     * activity the default launchActivityForResult starts the intent from.
     */
    public abstract static class OnAuthCallback {
        Activity mActivity;

        public abstract void onSuccess();

        public abstract void onFailure(String errorCode);

        public abstract void onGotAccessToken(String token);

        /** true: only hand over the access token, without signing in to the vault server. */
        public boolean dontCheckAccountByCredential() {
            return false;
        }

        public void launchActivityForResult(Intent intent) {
            mActivity.startActivityForResult(intent, REQUEST_CODE_AUTH);
        }
    }

    public static OIDAuthHelper getInstance() {
        return INSTANCE;
    }

    /** Opens the identity provider's page for the action the hint allows. */
    public void authenticateWithCallback(Activity activity, OIDLoginHint loginHint, OnAuthCallback callback) {
        // With a default hint the action is "sign_in" and login_hint is empty; the answer comes
        // back on REDIRECT_URI.
        Uri uri = Uri.parse(BaseClient.url("https://login.example/authorize")).buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("action", loginHint.getAllowAction())
                .appendQueryParameter("login_hint", loginHint.getLoginHint()).build();
        // This must be set before launching, because the default launch uses mActivity.
        callback.mActivity = activity;
        callback.launchActivityForResult(new Intent(ACTION_AUTHORIZE, uri).setPackage(activity.getPackageName()));
    }

    /** Reads the page's answer (the redirect URI with a code or an error) and goes on with it. */
    public void parseReAuthResponse(Activity activity, Intent data, OnAuthCallback callback) {
        // A missing intent or URI, or a URI without a code, ends in onFailure. For example, an
        // answer whose error parameter is access_denied reports "access_denied", and one with
        // neither code nor error reports "null".
        Uri answer = data == null ? null : data.getData();
        String code = answer == null ? null : answer.getQueryParameter("code");
        if (code == null) {
            callback.onFailure(answer == null ? "invalid_request" : String.valueOf(answer.getQueryParameter("error")));
            return;
        }
        requestTokens(activity, new FormBody.Builder().add("grant_type", "authorization_code").add("code", code)
                .add("redirect_uri", REDIRECT_URI).add("client_id", CLIENT_ID).build(), callback);
    }

    /** Signs in with a sign-on token: the identity provider exchanges it for an access token. */
    public static void exchangeTokenAndSignIn(Activity activity, OIDSsoTokenBean token, OnAuthCallback callback) {
        INSTANCE.requestTokens(activity, new FormBody.Builder().add("grant_type", "refresh_token")
                .add("refresh_token", token.getToken()).add("client_id", CLIENT_ID).build(), callback);
    }

    public static void showErrorMsgBox(AppCompatActivity activity, String msg) {
        CommonViews.createGeneralErrorDialog(activity, msg, null).show();
    }

    /**
     * The HTTP calls block, so they run on a new thread and never on the UI thread.
     */
    private void requestTokens(final Activity activity, final FormBody form, final OnAuthCallback callback) {
        new Thread(() -> {
            try {
                JSONObject tokens = post(new Request.Builder().url(BaseClient.url("https://login.example/token")).post(form).build());
                // An answer without access_token fails with the provider's error, or with
                // "invalid_grant" when the answer gives none.
                if (!tokens.has("access_token")) {
                    fail(activity, callback, tokens.optString("error", "invalid_grant"));
                    return;
                }
                String accessToken = tokens.getString("access_token");
                // The tokens are saved before onGotAccessToken is queued, so the callback can read
                // them back with MyAccountInfoBean.load.
                MyAccountInfoBean.save(activity, CLIENT_ID, accessToken, tokens.optString("refresh_token"));
                activity.runOnUiThread(() -> callback.onGotAccessToken(accessToken));
                // When this returns true, the flow ends after onGotAccessToken, and neither
                // onSuccess nor onFailure follows.
                if (callback.dontCheckAccountByCredential()) {
                    return;
                }
                signInToVault(activity, accessToken, callback);
            } catch (IOException | org.json.JSONException e) {
                Log.error("token request failed: " + e);
                fail(activity, callback, "49010005");
            }
        }).start();
    }

    private void signInToVault(Activity activity, String accessToken, OnAuthCallback callback) throws IOException, org.json.JSONException {
        retrofit2.Response<ResponseBody> response = new TowerRetrofit().getBaseAPI().signinWithAccessToken("Bearer " + accessToken).execute();
        // A missing body parses as {}. That has no returncode, so the sign-in fails with
        // "98000004".
        JSONObject answer = new JSONObject(response.body() == null ? "{}" : response.body().string());
        if (!"0".equals(answer.optString("returncode"))) {
            fail(activity, callback, answer.optString("returncode", "98000004"));
            return;
        }
        Context context = activity.getApplicationContext();
        // The session is set before the device-status task is built from it and before onSuccess
        // runs.
        EnvProperty.CI_SESSION = answer.getString("ci_session");
        AccountStatusHelper.setCISession(context, EnvProperty.CI_SESSION, false);
        AccountStatusHelper.setLoggedIn(context, true);
        AccountStatusHelper.setLocalMode(context, false);
        new ReadDeviceStatusTask(context, new TowerRetrofit().getBaseAPI(), EnvProperty.CI_SESSION).executeAsync();
        activity.runOnUiThread(callback::onSuccess);
    }

    private static JSONObject post(Request request) throws IOException, org.json.JSONException {
        try (Response response = HTTP.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Failures raised on the worker thread pass through here, so onFailure runs on the UI thread.
     */
    private static void fail(Activity activity, OnAuthCallback callback, String errorCode) {
        activity.runOnUiThread(() -> callback.onFailure(errorCode));
    }

    /** Ends the OIDC session on this device: the stored tokens are forgotten. */
    public void endSession(Context context) {
        // Empty strings replace both tokens, so a later load returns an empty access token.
        MyAccountInfoBean.save(context, CLIENT_ID, "", "");
    }
}
