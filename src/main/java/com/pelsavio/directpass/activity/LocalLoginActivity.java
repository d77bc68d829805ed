package com.pelsavio.directpass.activity;

import android.os.Bundle;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AccountStatusHelper;

/**
 * The local-mode (trial) user's sign-in to a cloud account: account and password, a reCAPTCHA
 * token for the "login" action, then the account check whose answer (1192/1193) the base turns
 * into the move of the local data to the account. A trial that has ended gets the blocking page.
 */
public class LocalLoginActivity extends LocalLoginBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setContentView(R.layout.local_login);
        mAccountEditText = findViewById(R.id.login_account_edittext);
        mPasswordEditText = findViewById(R.id.login_password_edittext);
        mLoginProgressLayout = findViewById(R.id.install_login_layout);
        mMainLayout = findViewById(R.id.local_login_main_layout);
        mForgetTextView = findViewById(R.id.local_login_forget_textview);
        initForgetViewState();
        findViewById(R.id.login_signin_button).setOnClickListener(v -> {
            showProgressLayout();
            new LoginActivity.RecaptchaSignIn(this, mAccountEditText, mPasswordEditText);
        });
        preloadLocalUserData();
        if (AccountStatusHelper.isTrialExpired(this)) {
            showBlockingPage();
        }
    }
}
