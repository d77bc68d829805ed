/*
 * Wraps the Play services reCAPTCHA client for one Activity. reCaptchaInit gets a handle for the
 * site key, reCaptchaLogin runs a "login" action with that handle to get a token, and
 * reCaptchaDestroy closes the handle. Each call is asynchronous, and results come back through
 * Callback. The listeners are tied to the activity, so the Tasks API drops them once it stops. The
 * handle saved by init is used by the other two calls, so init must succeed first. ApiException
 * failures go through dumpError and reach onFailure as a status code; other exceptions are only
 * logged to Crashlytics, and the callback hears nothing.
 */
package com.pelsavio.directpass.RetrofitTask.mfa;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.recaptcha.Recaptcha;
import com.google.android.gms.recaptcha.RecaptchaAction;
import com.google.android.gms.recaptcha.RecaptchaActionType;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.android.gms.recaptcha.RecaptchaResultData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelsavio.directpass.firebase.FcmRemoteConfig;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.views.CommonViews;

import org.slf4j.LoggerFactory;

public class RecaptchaModule {

    private static final String TAG = "[reCAPTCHA] ";
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(RecaptchaModule.class), TAG);

    Activity activity;
    /**
     * Set only by a successful reCaptchaInit and null until then; execute and close receive it as
     * it is.
     */
    RecaptchaHandle reCaptchaHandle;
    String reCaptchaKey;
    /**
     * Starts empty and holds the token from the latest successful reCaptchaLogin.
     */
    String reCaptchaToken;
    Callback callback;

    /**
     * The callback may be null; each place that notifies it checks for null first.
     */
    public RecaptchaModule(Activity activity, String reCaptchaKey, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.reCaptchaKey = reCaptchaKey;
        this.reCaptchaToken = "";
    }

    public void reCaptchaInit() {

        Recaptcha.getClient(activity)
                .init(reCaptchaKey)
                .addOnSuccessListener(activity,
                        new OnSuccessListener<RecaptchaHandle>() {
                            @Override
                            public void onSuccess(RecaptchaHandle recaptchaHandle) {
                                Log.info("reCaptchaInit() OK");

                                // Stored before the callback runs, so a callback that calls
                                // reCaptchaLogin straight away already sees the handle.
                                reCaptchaHandle = recaptchaHandle;
                                if (callback != null) {
                                    callback.onInitSucc(recaptchaHandle);
                                }
                            }
                        })
                .addOnFailureListener(activity,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Only ApiException carries a status code that can be passed to
                                // dumpError and onFailure.
                                if (e instanceof ApiException) {
                                    int statusCode = ((ApiException) e).getStatusCode();
                                    dumpError(statusCode);

                                    if (callback != null) {
                                        callback.onFailure(statusCode);
                                    }
                                } else {
                                    // Non-API failures end here without notifying the callback, so
                                    // a caller waiting on it gets no result.
                                    Log.error("reCaptchaInit() failed: " + e.getLocalizedMessage());
                                    FirebaseCrashlytics.getInstance().log("reCaptchaInit() failed: " + e.getLocalizedMessage());
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
    }

    /**
     * The token is delivered through onLoginSucc; an API failure or an empty result goes to
     * onFailure instead.
     */
    public void reCaptchaLogin() {

        Recaptcha.getClient(activity)
                .execute(reCaptchaHandle, new RecaptchaAction(new RecaptchaActionType("login")))
                .addOnSuccessListener(activity,
                        new OnSuccessListener<RecaptchaResultData>() {
                            @Override
                            public void onSuccess(RecaptchaResultData resultData) {
                                Log.info("reCaptchaLogin() OK");
                                String token = resultData.getTokenResult();
                                // A missing or empty token reaches the caller as a failure.
                                if (token != null && !token.isEmpty()) {
                                    Log.print_sensitive_data("reCAPTCHA token: " + token);
                                    // Kept in the field as well as passed on, so the last good
                                    // token stays on the module.
                                    reCaptchaToken = token;

                                    if (callback != null) {
                                        callback.onLoginSucc(reCaptchaToken);
                                    }
                                } else if (callback != null) {
                                    callback.onFailure(CommonStatusCodes.ERROR);
                                }
                            }
                        })
                .addOnFailureListener(activity,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (e instanceof ApiException) {
                                    int statusCode = ((ApiException) e).getStatusCode();
                                    dumpError(statusCode);

                                    if (callback != null) {
                                        callback.onFailure(statusCode);
                                    }
                                } else {
                                    FirebaseCrashlytics.getInstance().log("reCaptchaLogin() failed: " + e.getLocalizedMessage());
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
    }

    /**
     * A successful close is only logged and no callback is made; failures are reported the same
     * way as in the other two calls.
     */
    public void reCaptchaDestroy() {

        Recaptcha.getClient(activity)
                .close(reCaptchaHandle)
                .addOnSuccessListener(activity,
                        new OnSuccessListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean isSuccessful) {
                                Log.info("reCaptchaDestroy() OK");
                            }
                        })
                .addOnFailureListener(activity,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (e instanceof ApiException) {
                                    int statusCode = ((ApiException) e).getStatusCode();
                                    dumpError(statusCode);

                                    if (callback != null) {
                                        callback.onFailure(statusCode);
                                    }
                                } else {
                                    FirebaseCrashlytics.getInstance().log("reCaptchaDestroy() failed: " + e.getLocalizedMessage());
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
    }

    /**
     * Turns a status code into readable text and records it as a non-fatal error. When the remote
     * flag is on, it also shows a dialog whose code is "96000001-" plus the status. For example,
     * 36008 shows "96000001-36008". Codes not listed fall into the default branch, so 7 logs
     * "unknown error code: 7".
     */
    private void dumpError(int errCode) {

        String log = "";

        switch (errCode) {
            case 36004:
                log = "RECAPTCHA_FEATURE_OFF: reCAPTCHA feature is disabled.";
                break;
            case 36005:
                log = "RECAPTCHA_2FA_UNKNOWN: An internal error occurred during two factor authentication calls.";
                break;
            case 36006:
                log = "RECAPTCHA_2FA_CHALLENGE_EXPIRED: The challenge account request token has expired.";
                break;
            case 36007:
                log = "RECAPTCHA_2FA_INVALID_REQUEST_TOKEN: The challenge account request token is invalid.";
                break;
            case 36008:
                log = "RECAPTCHA_2FA_INVALID_PIN: The verification PIN has invalid format.";
                break;
            case 36009:
                log = "RECAPTCHA_2FA_PIN_MISMATCH: The verification PIN does not match the PIN sent to the challenged account.";
                break;
            case 36010:
                log = "RECAPTCHA_2FA_ATTEMPTS_EXHAUSTED: All allowed verification attempts are exhausted.";
                break;
            case 36014:
                log = "RECAPTCHA_2FA_ABORTED: The operation was aborted.";
                break;
            default:
                log = "unknown error code: " + errCode;
                break;
        }

        MfaUtils.recordNonFatalError(log);

        // The dialog appears only when remote config turns this flag on; the non-fatal record
        // above is written either way.
        if (FcmRemoteConfig.getInstance().getBoolean("ALERT_RECAPTCHA_ERROR")) {
            CommonViews.createGeneralErrorDialog(activity, "96000001-" + errCode, null).show();
        }
    }

    /**
     * onFailure gets either an ApiException status code or CommonStatusCodes.ERROR when login
     * returns no token.
     */
    public interface Callback {
        void onInitSucc(RecaptchaHandle reCaptchaHandle);
        void onLoginSucc(String reCaptchaToken);
        void onFailure(int errCode);
    }
}
