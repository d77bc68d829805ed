package com.pelsavio.directpass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaCheckAccountResponse;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaUtils;
import com.pelsavio.directpass.RetrofitTask.mfa.RecaptchaModule;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.omega.CreateCredentialResponse;
import com.pelsavio.directpass.sso.SsoUtils;
import com.pelsavio.directpass.utils.CommonUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Cloud sign-in with account and password: a reCAPTCHA token for the "login" action, then the
 * 2FA server's account check (1192/1193), which leads to the two-factor page or, without 2FA,
 * straight to the credential and the device-status routing of the base.
 */
public class LoginActivity extends CustomBaseLoginActivity {
    public static String WAITFORUSERDATARESPONSE = "WaitForUserDataResponse";
    /** The app's reCAPTCHA site key. */
    static final String RECAPTCHA_SITE_KEY = "6LdirectpassAndroidSiteKey";

    private EditText mAccountEditText;
    private EditText mPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setContentView(R.layout.activity_login);
        mAccountEditText = findViewById(R.id.login_account_edittext);
        mPasswordEditText = findViewById(R.id.login_password_edittext);
        mLoginProgressLayout = findViewById(R.id.install_login_layout);
        findViewById(R.id.login_signin_button).setOnClickListener(v -> signIn());
    }

    private void signIn() {
        showProgressLayout();
        new RecaptchaSignIn(this, mAccountEditText, mPasswordEditText);
    }

    /**
     * A reCAPTCHA token for the "login" action first; the account is checked with it, or with none
     * when reCAPTCHA fails. The answer comes as 1192/1193.
     */
    static class RecaptchaSignIn implements RecaptchaModule.Callback {
        private final Activity mActivity;
        private final EditText mAccountEditText;
        private final EditText mPasswordEditText;
        private final RecaptchaModule mRecaptchaModule;

        RecaptchaSignIn(Activity activity, EditText accountEditText, EditText passwordEditText) {
            mActivity = activity;
            mAccountEditText = accountEditText;
            mPasswordEditText = passwordEditText;
            mRecaptchaModule = new RecaptchaModule(activity, RECAPTCHA_SITE_KEY, this);
            mRecaptchaModule.reCaptchaInit();
        }

        @Override
        public void onInitSucc(RecaptchaHandle reCaptchaHandle) {
            mRecaptchaModule.reCaptchaLogin();
        }

        @Override
        public void onLoginSucc(String reCaptchaToken) {
            mRecaptchaModule.reCaptchaDestroy();
            checkAccount(reCaptchaToken);
        }

        @Override
        public void onFailure(int errCode) {
            checkAccount("");
        }

        private void checkAccount(String reCaptchaToken) {
            MfaUtils.checkAccount(mActivity, mAccountEditText.getText().toString().trim(), mPasswordEditText.getText().toString(), reCaptchaToken);
        }
    }

    private String getAccount() {
        return mAccountEditText.getText().toString().trim();
    }

    private String getPassword() {
        return mPasswordEditText.getText().toString();
    }

    public void setLastErrorCodeStr(String errorCode) {
        mLatestErrorCode = errorCode;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        super.onRetrofitHttpEvent(event);
        switch (event.what) {
            case 1192:
                MfaUtils.onCheckAccountSucc(this, (MfaCheckAccountResponse.DataBean) event.obj, getAccount(), getPassword());
                // As on the local sign-in page, the next step takes over and the progress goes
                // after a while.
                CommonUtils.delayedUiAction(this::hideProgressLayout, 5000);
                break;
            case 1400:
                // Without 2FA the credential is made here: the sign-on store keeps its client token.
                SsoUtils.updateSsoCenter(this, ((CreateCredentialResponse) event.obj).getClient_token());
                break;
            case 1193:
                hideProgressLayout();
                if (!MfaUtils.displayCheckAccountError(this, event.errorCode)) {
                    showDialog(event.errorCode == 190003 ? DIALOG_NO_CONNECTIVITY : DIALOG_SIGN_IN_FAIL);
                }
                break;
        }
    }
}
