/*
 * Runs the two-factor verification screen and drives it from bus events. onCreate reads the MFA
 * config and the account credentials from the intent, builds an MfaUiProxy over the inflated
 * layout, registers on EventBus and may send a code automatically. An NCEvent 8200 swaps in a new
 * config and sends a code for the chosen method. RetrofitHttpEvent codes report code-send results,
 * verification success and verification failure. Success starts credential creation with the
 * stored account and password, and the credential results then update SSO state or start a device
 * status read.
 */
package com.pelsavio.directpass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.ReadDeviceStatusTask;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaCheckAccountResponse;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaUiProxy;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaUtils;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.databinding.ActivityTwoFactorAuthenticationBinding;
import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.AccountData;
import com.pelsavio.directpass.model.omega.CreateCredentialResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.sso.SsoUtils;

import java.security.InvalidParameterException;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.LoggerFactory;

public class TwoFactorAuthenticationActivity extends CustomBaseLoginActivity {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(TwoFactorAuthenticationActivity.class),
            "[2FA][AuthenticationActivity] ");

    private MfaUiProxy mfaUiProxy;
    /**
     * Starts as an empty config that stays in place when the intent has no extras; a bundle
     * without MFA_CONFIG sets it to null instead, which is why later reads go through
     * MfaUtils.isMfaConfigValid.
     */
    private MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig = new MfaCheckAccountResponse.DataBean.MfaConfig();
    /**
     * Both stay empty strings when EXTRA_MFA_ACCOUNT_DATA is missing, and are read only in the
     * 1620 success branch.
     */
    private String mfaAccount = ""; // use for wse.createCredential
    private String mfaPassword = ""; // use for wse.createCredential

    @Override
    protected void onDestroy() {
        // Called without a null check, so it relies on onCreate having built the proxy.
        mfaUiProxy.onDestroy();

        // Guarded like the registration in onCreate, so register and unregister stay paired.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        checkWhichPage(3);
        finish();
        // Follows finish so the closing screen slides out to the right instead of using the
        // default animation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the progress layout is on screen, the method returns without calling super or
            // onBackPressed, so back does nothing during credential creation.
            if (mLoginProgressLayout != null) {
                if (mLoginProgressLayout.isShown()) {
                    return false;
                }
            }
            onBackPressed();
            // Handled here: passing the key on would run the back handling a second time.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) throws InvalidParameterException {
        super.onCreate(savedInstanceState);

        setDefaultOrientation(this);

        // extract args from intent
        Intent intent = getIntent();
        // On this path mfaConfig keeps its empty default and the credentials stay empty; the
        // screen still opens after the error log.
        if (intent == null || intent.getExtras() == null) {
            Log.error("Fatal error: invalid parameter, no MFA_CONFIG extra data specified.");
        } else {
            Bundle extras = intent.getExtras();

            // get mfaConfig from intent extras, and dump
            mfaConfig = (MfaCheckAccountResponse.DataBean.MfaConfig) extras.getSerializable("MFA_CONFIG");
            if (mfaConfig != null) {
                MfaUtils.dumpMfaConfig(mfaConfig);
            } else {
                Log.error("Invalid intent extra: no EXTRA_MFA_CONFIG");
            }

            // record user account, password for later use with wse.createCredential
            AccountData accountData = (AccountData) extras.getSerializable("EXTRA_MFA_ACCOUNT_DATA");
            if (accountData != null) {
                mfaAccount = accountData.account;
                mfaPassword = accountData.password;
            } else {
                Log.error("Invalid intent extra: no EXTRA_MFA_ACCOUNT_DATA");
            }
        }

        // The content view must be set before the proxy is built, because the proxy works on this
        // binding's views.
        ActivityTwoFactorAuthenticationBinding binding = ActivityTwoFactorAuthenticationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // layout views and create ui proxy
        mfaUiProxy = new MfaUiProxy(this, binding, mfaConfig);
        mfaUiProxy.setCallback(new MfaUiProxy.Callback() {
            @Override
            public void onBackButtonPressed() {
                TwoFactorAuthenticationActivity.this.onBackPressed();
            }
        });
        // Until this assignment onKeyDown sees a null layout and goes straight to onBackPressed.
        mLoginProgressLayout = binding.installLoginLayout;
        mfaUiProxy.onCreate();

        // Registration comes after the proxy exists, because onCodeSent uses mfaUiProxy without a
        // null check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Runs after registration so the send-result events (1610/1611) for this automatic send
        // can reach onRetrofitHttpEvent.
        checkShouldResend();
    }

    private void resendCode(String method, boolean ncEvent) {
        mfaUiProxy.resendCode(method, ncEvent);
    }

    private void refreshUI() {
        mfaUiProxy.setupViewsWithConfig(mfaConfig);
    }

    private void checkShouldResend() {
        // auto resend when onCreate
        if (MfaUtils.isMfaConfigValid(mfaConfig) && mfaConfig.getShouldResend() == 1) {
            Log.info("Should resend code");
            resendCode(MfaUtils.getCurrentMethod(mfaConfig), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FcmAnalytics.logScreenView(this, "MFAVerificationPage");

        // Redraws on every resume from the current config, which an 8200 event may have replaced.
        refreshUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN) // update ui
    public void onEvent(NCEvent event) {
        // The config is replaced only when the event carries a value; otherwise the current one is
        // redrawn. No code is sent for an empty method or for "googleauth", but the analytics
        // event is logged in every case.
        if (event.code() == 8200) {
            if (event.data().hasValue()) {
                mfaConfig = (MfaCheckAccountResponse.DataBean.MfaConfig) event.data().getValue();
            }

            refreshUI();

            String method = MfaUtils.getCurrentMethod(mfaConfig);
            if (!TextUtils.isEmpty(method) && !"googleauth".equals(method)) {
                resendCode(method, true);
            }

            Bundle param = new Bundle();
            param.putString("category", method);
            FcmAnalytics.logEvent("click_mfa_another_method", param);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        // Clears any shown error before each response, so a stale message does not stay next to a
        // new result.
        if (mfaUiProxy != null) {
            mfaUiProxy.hideError();
        }

        super.onRetrofitHttpEvent(event);

        int errCode = event.errorCode;
        Log.debug("what:" + event.what + " code:" + errCode + " desc:" + event.description);
        // 1610 and 1611 are the send results, 1620 and 1621 the verification results; other codes
        // are handled only by the base class and mfaOnRetrofitEvent.
        switch (event.what) {
            case 1610:
                onCodeSent(true);
                break;
            case 1611: // send code failed
                onCodeSent(false);
                // This throttle code is also recorded as a non-fatal error, on top of the
                // failed-send UI.
                if (errCode == 94010008) {
                    MfaUtils.recordNonFatalError("mfaSendCode, 94010008: Request been throttled by WSE.");
                }
                break;
            case 1620: // user resp 2FA successfully. go to wse.createCredential
                FcmAnalytics.logEventMfaVerification(1, "None", MfaUtils.getCurrentMethod(mfaConfig));
                // The progress layout shown here also blocks the back key until 1381 or 1401 hides
                // it.
                showProgressLayout();
                MfaUtils.createCredential(this, mfaAccount, mfaPassword);
                break;
            case 1621:
                hideProgressLayout();

                // The progress layout is hidden even when the config is invalid, but then no
                // message is shown.
                if (!MfaUtils.isMfaConfigValid(mfaConfig)) {
                    Log.error("onRetrofitHttpEvent: Invalid mfaConfig");
                } else {
                    // show error msg on UI
                    String method = MfaUtils.getCurrentMethod(mfaConfig);
                    if (mfaUiProxy != null) {
                        mfaUiProxy.displayVerificationErrorMessage(errCode, method);
                    }
                }
                break;
        }

        // Every event, including those handled in the switch above, is passed on here.
        mfaOnRetrofitEvent(event);
    }

    public void mfaOnRetrofitEvent(RetrofitHttpEvent event) {
        switch (event.what) {
            case 1400:
                // Assumes event.obj is a CreateCredentialResponse and hands its client token to
                // SSO; the progress layout stays visible.
                SsoUtils.updateSsoCenter(this, ((CreateCredentialResponse) event.obj).getClient_token());
                break;
            case 1381:
            // Both codes hide the progress layout and start a device status read with the
            // CI_SESSION value.
            case 1401:
                hideProgressLayout();

                new ReadDeviceStatusTask(this, new TowerRetrofit().getBaseAPI(), EnvProperty.CI_SESSION).executeAsync();
                break;
        }
    }

    private void onCodeSent(boolean success) {
        mfaUiProxy.onCodeSent(success);
    }

    /**
     * Maps error codes to dialogs: 0 shows nothing, and every other code hides progress first.
     * Several codes can share a dialog; for example 49010001 and 49010004 both open
     * DIALOG_SERVER_ERROR.
     */
    private void showAlertDialog(Context con, int errCode) {
        switch (errCode) {
            case 0:
                break;
            case 95000630:
                hideProgressLayout();
                showDialog(DIALOG_VOA_ERROR);
                break;
            case 190001:
            case 190002:
            case 190003:
                hideProgressLayout();
                showDialog(DIALOG_NO_CONNECTIVITY);
                break;
            case 49010004:
            case 49010001:
                hideProgressLayout();
                showDialog(DIALOG_SERVER_ERROR);
                break;
            case 49010003:
                hideProgressLayout();
                showDialog(DIALOG_TOWER_IOEXCEPTION);
                break;
            case 49010005:
                hideProgressLayout();
                showDialog(DIALOG_UNABLE_TO_CONN_INTERNET);
                break;
            case 98000004:
            case 94010004:
            case 91000009:
                hideProgressLayout();
                showDialog(DIALOG_SIGN_IN_FAIL);
                break;
            default:
                hideProgressLayout();
                // An unlisted code such as 12345 is kept as the string "12345" for the general
                // error dialog.
                mLatestErrorCode = String.valueOf(errCode);
                showDialog(DIALOG_GENERAL_ERROR);
                break;
        }
    }

}
