/*
 * Drives the two-factor sign-in flow against the portal server: checking an account, asking the
 * server to send a code, verifying a code and fetching the MFA configuration. Each of these is an
 * asynchronous Retrofit request whose outcome is posted as a RetrofitHttpEvent on the default
 * EventBus rather than returned. checkAccount and a successful mfaGetConfig replace the static
 * mfaConfig, persist it through AccountStatusHelper and report its first method to analytics, so
 * later screens can read it back with getCurConfig or readConfig. The code and verification
 * requests send a ci_session cookie built from EnvProperty.CI_SESSION, so that value has to be set
 * before they are called. Once a check succeeds, onCheckAccountSucc chooses between opening a 2FA
 * screen, creating the credential directly or showing an error dialog.
 */
package com.pelsavio.directpass.RetrofitTask.mfa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.omega.CreateCredentialTask;
import com.pelsavio.directpass.activity.CustomBaseLoginActivity;
import com.pelsavio.directpass.activity.LocalLogin2faActivity;
import com.pelsavio.directpass.activity.LocalLoginActivity;
import com.pelsavio.directpass.activity.LoginActivity;
import com.pelsavio.directpass.activity.TwoFactorAuthenticationActivity;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.AccountData;
import com.pelsavio.directpass.model.omega.CredentialPayload;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.sso.SsoUtils;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.ResponseUtils;
import com.pelsavio.directpass.views.CommonViews;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class MfaUtils
{
    /**
     * The prefix is added to every message logged by this class, so its lines can be filtered out
     * of the shared log.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(MfaUtils.class), "[2FA][MfaUtils] ");

    /**
     * Intent extra keys used by startTwoFactorAuthenticationActivity; the 2FA screens must read
     * the config and account data back under these same names.
     */
    public static final String EXTRA_MFA_CONFIG = "MFA_CONFIG";
    public static final String EXTRA_MFA_ACCOUNT_DATA = "EXTRA_MFA_ACCOUNT_DATA";

    /**
     * These method names are compared against the caller's method argument and against entries in
     * the config's method list, so they must match the strings the server uses.
     */
    public static final String MFA_METHOD_SMS = "sms";
    public static final String MFA_METHOD_EMAIL = "email";
    public static final String MFA_METHOD_GOOGLE_AUTH = "googleauth";

    /**
     * mfaVerification rejects any code whose length differs from this, before a request is built.
     */
    public static final int MFA_VERIFICATION_CODE_LEN = 6;
    /**
     * Static state shared by the whole class. checkAccount and a successful mfaGetConfig overwrite
     * it, and setCurConfig lets a screen replace it. It may be null, for example after a check
     * response without data.
     */
    private static MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig;

    public static MfaCheckAccountResponse.DataBean.MfaConfig getCurConfig()
    {
        return mfaConfig;
    }

    public static void setCurConfig(MfaCheckAccountResponse.DataBean.MfaConfig config)
    {
        mfaConfig = config;
    }

    private static String MOCK_SERVER = "https://mock-server.example";
    /**
     * Base URL for each API object built by getRetrofitBaseApi, and so for every request in this
     * class.
     */
    private static String PWM_SERVER = "https://pwm-server.example";
    /**
     * Opened in the system browser by start2faSetupPage when the app is not in local mode.
     */
    private static String MYACCOUNT_SETUP_2FA_URL = "https://account-portal.example/profile/mfa";

    /**
     * Builds a new PortalRetrofit on every call instead of caching one, so each request gets a
     * freshly made API object pointed at the same server.
     */
    public static RetrofitBaseApi getRetrofitBaseApi()
    {
        return new PortalRetrofit(MfaUtils.PWM_SERVER).getBaseAPI();
    }

    /**
     * Saves the credential without going through 2FA. onCheckAccountSucc calls it when the
     * account's MFA is turned off.
     */
    public static void createCredential(Context context, String account, String password)
    {
        final CredentialPayload payload = new CredentialPayload(account, password);
        String client_token = SsoUtils.getClientToken(context);
        // The client token is attached only when it is non-empty; a null or empty token leaves the
        // payload with just account and password.
        if (!TextUtils.isEmpty(client_token))
        {
            payload.setClient_token(client_token);
        }

        final CreateCredentialTask createTask = new CreateCredentialTask(context,
                payload);
        // Note that: create credential does not need any callback functions
        createTask.executeAsync();
    }

    /**
     * The outcome arrives only as an event: 1192 carrying the response data on returncode "0",
     * otherwise 1193 with the returncode and a description. Subscribers must listen for both
     * codes.
     */
    public static void checkAccount(final Context context, String account, String password, String reCaptchaToken)
    {
        Log.info("checkAccount() Enter");
        // Sensitive values go through print_sensitive_data rather than the ordinary log levels;
        // the reCAPTCHA token itself is not written out.
        Log.print_sensitive_data("account/password: " + account + " / " + password + " / (reCaptchaToken)");

        MfaAccountData accountData = new MfaAccountData(account, password, reCaptchaToken);
        RetrofitBaseApi api = getRetrofitBaseApi();
        Call<MfaCheckAccountResponse> call = api.mfaCheckAccount(accountData, EnvProperty.VID);
        call.enqueue(new RetrofitCallback<MfaCheckAccountResponse>(context) {
            @Override
            public void onResponse(Call<MfaCheckAccountResponse> call,
                                   Response<MfaCheckAccountResponse> response)
            {
                // The base RetrofitCallback sees the response before any of the handling below.
                super.onResponse(response);
                MfaUtils.dumpCheckAccountResponse(response);
                MfaCheckAccountResponse body = response.body();

                // A missing body is reported as a failure with returncode "-1", the same value
                // displayCheckAccountError treats as a server error.
                if (null == body)
                {
                    Log.error("Null response body (MfaCheckAccountResponse)");
                    RetrofitHttpEvent event = new RetrofitHttpEvent(
                            1193, null,
                            String.valueOf(-1), "Null response body (MfaCheckAccountResponse)");
                    EventBus.getDefault().post(event);
                    return;
                }
                else
                {
                    ResponseUtils.mfaProcessCheckAccountResponse(context, body);
                    // The config is replaced and persisted before returncode is looked at. A
                    // failed check therefore still overwrites the stored config, and sets it to
                    // null when the response has no data.
                    MfaUtils.mfaConfig = parseMfaConfigFromResponse(body.getData());
                    writeConfig(TrendApplication.getContext(), mfaConfig);
                    // getCurrentMethod yields "" for an invalid config, so analytics may record an
                    // empty default method.
                    String defaultMfaMethod = getCurrentMethod(mfaConfig);
                    FcmAnalytics.setUserPropertyMfaDefaultMethod(context, defaultMfaMethod);
                }

                RetrofitHttpEvent event;
                String returncode = body.getReturncode();
                if (returncode.equals("0"))
                {
                    // The session cookie is saved only on success. A failed check leaves the
                    // previous EnvProperty.Set_Cookie_STR untouched.
                    String session = response.headers().get("Set-Cookie");
                    EnvProperty.Set_Cookie_STR = session;

                    event = new RetrofitHttpEvent(
                            1192,
                            body.getData());
                }
                else
                {
                    event = new RetrofitHttpEvent(
                            1193, null,
                            returncode, body.getData() == null ? "" : body.getData().getDescription());
                }

                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<MfaCheckAccountResponse> call, Throwable t)
            {
                Log.error(t.getLocalizedMessage());
                // Network or parsing failures are also reported as 1193, so subscribers handle
                // every failure through one code.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(
                        t, 1193, true);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Only email and SMS can be asked to send a code. A true return means the request was queued,
     * not that a code was sent; the real result comes later as event 1610 or 1611.
     */
    public static boolean mfaSendCode(Context context, String method)
    {
        if (!TextUtils.equals(method, MFA_METHOD_EMAIL)
            && !TextUtils.equals(method, MFA_METHOD_SMS))
        {
            Log.error("sendMfaCode() wrong method: " + method);
            return false;
        }
        Log.info("sendMfaCode() method: " + method);
        // For example, a CI_SESSION of "abc" produces the header value "ci_session=abc".
        String ci_session_str = "ci_session=" + EnvProperty.CI_SESSION;
        RetrofitBaseApi api = getRetrofitBaseApi();
        Call<ResponseBody> call = api.mfaCode(ci_session_str, method);
        call.enqueue(new RetrofitCallback<ResponseBody>(context) {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   Response<ResponseBody> response)
            {
                super.onResponse(response);
                try
                {
                    ResponseBody rspBody = response.body();
                    // A missing body reports returncode "-1", as checkAccount does; a body that
                    // cannot be read reports as a failed call.
                    if (null == rspBody)
                    {
                        Log.error("sendMfaCode: Exception, no response body");
                        EventBus.getDefault().post(new RetrofitHttpEvent(
                                1611, null, "-1", "sendMfaCode: Exception, no response body"));
                        return;
                    }
                    // The body is read to a string once here. The returncode and the description
                    // are then pulled from that raw JSON with the helper, the description through
                    // the "data" key.
                    String jsonData = rspBody.string();
                    Log.info("sendMfaCode() res: " + jsonData);

                    String returncode = FcmHelperFunc.getValueFromJsonString(
                            jsonData, "", "returncode");
                    String desc = FcmHelperFunc.getValueFromJsonString(jsonData,
                            "data", "description");
                    Log.info("sendMfaCode() returncode: " + returncode + ", " + desc);

                    RetrofitHttpEvent event;
                    // Only returncode "0" counts as success. Any other value is passed on with the
                    // server's description so the screen can show or log it.
                    if (returncode.equals("0"))
                    {
                        event = new RetrofitHttpEvent(
                                1610,
                                desc);
                    }
                    else
                    {
                        event = new RetrofitHttpEvent(
                                1611, null,
                                returncode, desc);
                    }
                    EventBus.getDefault().post(event);
                } catch (IOException e)
                {
                    // An unreadable body is reported through the same failure builder as a network
                    // error, under 1611.
                    e.printStackTrace();
                    EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(e, 1611, true));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Log.error(t.getLocalizedMessage());
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(
                        t, 1611, true);
                EventBus.getDefault().post(event);
            }
        });

        return true;
    }

    /**
     * Accepts all three methods, since authenticator-app codes are checked here too. Invalid input
     * returns without a request and without posting any event, so a screen waiting for 1620 or
     * 1621 hears nothing.
     */
    public static void mfaVerification(Context context, String method, String code)
    {
        if (!TextUtils.equals(method, MFA_METHOD_EMAIL)
                && !TextUtils.equals(method, MFA_METHOD_SMS)
                && !TextUtils.equals(method, MFA_METHOD_GOOGLE_AUTH))
        {
            Log.error("verifyCode() wrong method: " + method);
            return;
        }
        // The length check follows the isEmpty check, so a null code never reaches length(). For
        // example, "12345" (5 characters) and "1234567" (7) are both rejected; only exactly 6
        // characters pass.
        if (TextUtils.isEmpty(code) ||  code.length() != MFA_VERIFICATION_CODE_LEN)
        {
            Log.error("verifyCode() invalid code: " + code);
            return;
        }
        Log.info("verifyCode() method: " + method);
        String ci_session_str = "ci_session=" + EnvProperty.CI_SESSION;
        RetrofitBaseApi api = getRetrofitBaseApi();
        // The code travels in the JSON request body as the "code" field, while the method goes as
        // a separate call argument.
        MfaVerificationData data = new MfaVerificationData(code);
        Call<ResponseBody> call = api.mfaVerification(ci_session_str, method, data);

        call.enqueue(new RetrofitCallback<ResponseBody>(context) {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   Response<ResponseBody> response)
            {
                super.onResponse(response);
                try
                {
                    ResponseBody rspBody = response.body();
                    if (null == rspBody)
                    {
                        Log.error("verifyCode: Exception, no response body");
                        EventBus.getDefault().post(new RetrofitHttpEvent(
                                1621, null, "-1", "verifyCode: Exception, no response body"));
                        return;
                    }
                    String jsonData = rspBody.string();
                    Log.info("verifyCode() res: " + jsonData);

                    String returncode = FcmHelperFunc.getValueFromJsonString(
                            jsonData, "", "returncode");
                    String desc = FcmHelperFunc.getValueFromJsonString(jsonData,
                            "data", "description");
                    Log.info("sendMfaCode() returncode: " + returncode + ", " + desc);

                    RetrofitHttpEvent event;
                    // Success posts 1620 with the description; any other returncode posts 1621
                    // carrying that returncode.
                    if (returncode.equals("0"))
                    {
                        event = new RetrofitHttpEvent(
                                1620, desc);
                    }
                    else
                    {
                        event = new RetrofitHttpEvent(
                                1621, null,
                                returncode, desc);
                    }
                    EventBus.getDefault().post(event);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(e, 1621, true));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Log.error(t.getLocalizedMessage());
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(
                        t, 1621, true);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Refreshes the config for the session in EnvProperty.CI_SESSION. Success posts 1630 with the
     * new config; a missing body, a failing returncode or a network error posts 1631.
     */
    public static void mfaGetConfig(Context context)
    {
        Log.info("mfaGetConfig() ENTER");
        String ci_session_str = "ci_session=" + EnvProperty.CI_SESSION;
        RetrofitBaseApi api = getRetrofitBaseApi();
        Call<MfaConfigResponse> call = api.mfaGetConfig(ci_session_str);
        call.enqueue(new RetrofitCallback<MfaConfigResponse>(context) {
            @Override
            public void onResponse(Call<MfaConfigResponse> call,
                                   Response<MfaConfigResponse> response)
            {
                super.onResponse(response);
                MfaConfigResponse rspBodyObj = response.body();
                if (null == rspBodyObj)
                {
                    Log.error("mfaGetConfig: Exception, no response body");
                    EventBus.getDefault().post(new RetrofitHttpEvent(
                            1631, null,
                            "-1",
                            "mfaGetConfig: Exception, no response body"));
                    return;
                }

                String returncode = rspBodyObj.returncode;
                Log.info("mfaGetConfig() returncode: " + returncode);

                RetrofitHttpEvent event;
                // Unlike checkAccount, the static config is only replaced when the server reports
                // success, so a failed fetch keeps the previous one.
                if (returncode.equals("0"))
                {
                    mfaConfig = rspBodyObj.mfaConfig;
                    writeConfig(TrendApplication.getContext(), mfaConfig);
                    String defaultMfaMethod = getCurrentMethod(mfaConfig);
                    FcmAnalytics.setUserPropertyMfaDefaultMethod(context, defaultMfaMethod);

                    event = new RetrofitHttpEvent(
                            1630,
                            mfaConfig);
                }
                else
                {
                    // The failure event carries no description, only the returncode.
                    event = new RetrofitHttpEvent(
                            1631, null,
                            returncode, null);
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Call<MfaConfigResponse> call, Throwable t)
            {
                Log.error(t.getLocalizedMessage());
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(
                        t, 1631, true);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Persists through AccountStatusHelper, so a later readConfig can restore the config without a
     * new request.
     */
    public static void writeConfig(Context context, MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig)
    {
        AccountStatusHelper.writeMfaConfig(context, mfaConfig);
    }

    public static MfaCheckAccountResponse.DataBean.MfaConfig readConfig(Context context)
    {
        return AccountStatusHelper.readMfaConfig(context);
    }

    /**
     * Null-safe bridge: response data that is null gives a null config instead of throwing.
     */
    private static MfaCheckAccountResponse.DataBean.MfaConfig parseMfaConfigFromResponse(MfaCheckAccountResponse.DataBean data)
    {
        if (data == null) return null;
        return data.getMfaConfig();
    }

    /**
     * Returns early when the body or its data is null. Fields holding account or session details
     * go to print_sensitive_data, and the rest go to debug.
     */
    public static void dumpCheckAccountResponse(Response<MfaCheckAccountResponse> response)
    {
        if (response.body() == null) return;
        Log.debug("returncode: " + response.body().getReturncode());
        Log.print_sensitive_data("ci_session: " + response.body().getCi_session());
        MfaCheckAccountResponse.DataBean data = response.body().getData();
        if (data == null) return;
        Log.print_sensitive_data("account: " + data.getAccount());
        Log.debug("username: " + data.getUserName());
        Log.debug("migration: " + data.isNeed_migration());
    }

    public static void dumpMfaConfig(MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig)
    {
        if (mfaConfig != null)
        {
            Log.debug("mfa_enable: " + mfaConfig.getIsMfaEnable());
            List<String> methods = mfaConfig.getMfaMethod();
            if (methods != null)
            {
                for (String m : methods)
                {
                    Log.debug("method: " + m);
                }
            }
            Log.print_sensitive_data("sms: " + mfaConfig.getSmsPhoneNumber());
            Log.print_sensitive_data("email: " + mfaConfig.getEmailForMfa());
            Log.debug("should_resend: " + mfaConfig.getShouldResend());
        }
        else
        {
            Log.error("No mfa_config");
        }
    }

    /**
     * A config counts as valid only when it is non-null and lists at least one method. For
     * example, an empty method list gives false even if MFA is switched on.
     */
    public static boolean isMfaConfigValid(MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig)
    {
        return (mfaConfig != null && mfaConfig.getMfaMethod() != null && mfaConfig.getMfaMethod().size() != 0);
    }

    /**
     * data must not be null; onCheckAccountSucc checks that before calling this.
     */
    public static boolean isMfaConfigExisting(MfaCheckAccountResponse.DataBean data)
    {
        return (data.getMfaConfig() != null);
    }

    /**
     * Only the value 1 means enabled; 0 or any other number counts as disabled. The config must
     * not be null.
     */
    public static boolean isMfaEnabled(MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig)
    {
        return mfaConfig.getIsMfaEnable() == 1;
    }

    /**
     * Returns false, without starting anything, when the config has no methods or the activity is
     * neither login screen. The caller then shows an error.
     */
    public static boolean startTwoFactorAuthenticationActivity(Activity activity, final MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig, final AccountData accountData) throws InvalidParameterException
    {
        if (!isMfaConfigValid(mfaConfig))
        {
            Log.error("Fatal error: Invalid  mfa method");
            return false;
        }
        Intent intent = new Intent();
        if (activity instanceof LoginActivity)
        {
            // cloud mode (normal)
            intent.setClass(activity, TwoFactorAuthenticationActivity.class);
            // In cloud mode the new screen starts a fresh task and clears the existing one, so
            // Back does not return to the login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        else if (activity instanceof LocalLoginActivity)
        {
            // local-only mode
            intent.setClass(activity, LocalLogin2faActivity.class);
            // In local mode the existing task is not cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else
        {
            Log.error("startTwoFactorAuthenticationActivity: Invalid eventActivity");
            return false;
        }
        // Both values are passed under the EXTRA_ keys above, which the started screen reads back.
        intent.putExtra(EXTRA_MFA_CONFIG, mfaConfig);
        intent.putExtra(EXTRA_MFA_ACCOUNT_DATA, accountData);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Treats the first listed method as the current one. For example, ["sms", "email"] gives
     * "sms", while a null or empty config gives "".
     */
    public static String getCurrentMethod(MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig)
    {
        if (!isMfaConfigValid(mfaConfig))
        {
            return "";
        }
        List<String> methods = mfaConfig.getMfaMethod();
        if (methods == null || methods.size() <= 0)
        {
            return "";
        }
        // Expect that it at least contains one method.
        return methods.get(0);
    }

    /**
     * Never returns null, so callers can show the value directly; the config itself must not be
     * null.
     */
    public static String getSmsPhoneNumber(MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig)
    {
        String smsNumber = mfaConfig.getSmsPhoneNumber();
        return (smsNumber != null)? smsNumber : "";
    }

    public static String getEmail(MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig)
    {
        String emailAddr = mfaConfig.getEmailForMfa();
        return (emailAddr != null)? emailAddr : "";
    }

    /**
     * For example, ["googleauth", "sms"] has size 2 and so gives true, while ["sms"] gives false.
     */
    public static boolean hasBackupMethod(MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig)
    {
        List<String> methods = mfaConfig.getMfaMethod();
        // A backup method exists only when more than one method is configured.
        return (methods != null && methods.size() > 1);
    }

    /**
     * The analytics event is logged before the mode check, so it is recorded even in local mode,
     * where no page opens.
     */
    public static void start2faSetupPage(Activity activity, String sourceType)
    {
        Bundle fcmBundle = new Bundle();
        final String fcmStartMfaSetup = "start_mfa_setup";
        fcmBundle.putString("origin", sourceType);
        FcmAnalytics.logEvent(fcmStartMfaSetup, fcmBundle);

        if (AccountStatusHelper.isLocalMode(activity))
        {
            Log.error("2FA is not supported in Trial mode.");
        }
        else
        {
            // The setup URL is passed through BaseClient.url before the system browser opens it.
            CommonUtils.startSystemDefaultBrowser(activity, BaseClient.url(MYACCOUNT_SETUP_2FA_URL));
        }
    }

    /**
     * Called with the data from a successful check. It either opens a 2FA screen, saves the
     * credential directly, or shows a general error dialog. Null data, or data that needs
     * migration, leads to no action.
     */
    public static void onCheckAccountSucc(final Activity activity,
                                          MfaCheckAccountResponse.DataBean data,
                                          final String account, final String password)
    {
        if (data == null)
        {
            Log.warn("onCheckAccountSucc(), Invalid param");
            return;
        }
        if (data.isNeed_migration())
        {
            Log.warn("isNeed_migration!");
            // Nothing to do here.
        }
        else
        {
            Log.info("pingTowerThenSettings");
            if (MfaUtils.isMfaConfigExisting(data))
            {
                // MFA is enabled
                if (MfaUtils.isMfaEnabled(data.getMfaConfig()))
                {
                    final AccountData accountData = new AccountData(account, password);
                    // A false return here means an invalid method list or an unsupported activity
                    // type. Either way the user sees the general error dialog.
                    if (!MfaUtils.startTwoFactorAuthenticationActivity(
                            activity, data.getMfaConfig(), accountData))
                    {
                        activity.showDialog(CustomBaseLoginActivity.DIALOG_GENERAL_ERROR);
                    }
                }
                // MFA is disabled
                else
                {
                    Log.error("MFA is not enabled.");
                    // Same steps with login w/o MFA.
                    MfaUtils.createCredential(activity, account, password);
                }
            }
            // No MFA config
            else
            {
                Log.error("Fatal error: no mfa_config");
                String mfaConfigError = "Fatal error: no mfa_config";
                // The error string names the login mode so the recorded non-fatal shows which
                // screen hit the missing config. Other activity types keep the generic message.
                if (activity instanceof LoginActivity)
                {
                    mfaConfigError = "96000001-MFA_CONFIG (normal)";
                    ((LoginActivity) activity).setLastErrorCodeStr(mfaConfigError);
                }
                else if (activity instanceof LocalLoginActivity)
                {
                    mfaConfigError = "96000001-MFA_CONFIG (local)";
                    ((LocalLoginActivity) activity).setLastErrorCodeStr(mfaConfigError);
                }
                CommonUtils.recordNonFatalException(mfaConfigError);
                activity.showDialog(CustomBaseLoginActivity.DIALOG_GENERAL_ERROR);
            }
        }
    }

    // Detect some specific errors we can handle.
    public static boolean displayCheckAccountError(Activity activity, int errorCode)
    {
        // Starts as true and is cleared only by the fallback branch, so a false return tells the
        // caller that no dialog was shown and it must handle the error itself.
        boolean bDialogShown = true;

        if (errorCode == -1)
        {
            // -1 matches the returncode checkAccount posts when the response body is missing.
            CommonViews.createServerErrorDialog(activity, null).show();
        }
        else if (errorCode == 94000004
                || errorCode == 96000001
                || errorCode == 96000002
                || errorCode == 96000003
                )
        {
            // All four listed codes share one dialog using the reCAPTCHA sign-in message, with the
            // numeric code shown to the user, and are recorded under one non-fatal label.
            CommonViews.createCustomErrorDialog(
                    activity,
                    activity.getString(R.string.login_dialog_signin_err_message_title),
                    activity.getString(R.string.login_dialog_signin_err_message_recaptcha),
                    activity.getString(R.string.local_mode_sign_page_subtitle),
                    String.valueOf(errorCode),
                    null).show();
            recordNonFatalError("ERROR_CHECKACCOUNT_RECAPTCHA_FAIL");
        }
        else
        {
            // Not handled error
            bDialogShown = false;
        }

        return bDialogShown;
    }

    /**
     * Writes the message both to this class's log and to the non-fatal exception record, so one
     * call covers both.
     */
    public static void recordNonFatalError(String exceptionMsg)
    {
        Log.error(exceptionMsg);
        CommonUtils.recordNonFatalException(exceptionMsg);
    }
}
