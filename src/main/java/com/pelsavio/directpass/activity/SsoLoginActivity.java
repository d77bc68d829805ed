package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.OpenID.OIDSsoTokenBean;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.sso.SsoUtils;

/**
 * Sign-in chooser over the shared sign-on store: one button for each account the maker's other
 * apps signed in with, which signs in with its token, and sign-in with another account. The base
 * routes the sign-in as after any other. Every action the page is opened for (extra "action_id")
 * is this sign-in.
 */
public class SsoLoginActivity extends CustomBaseLoginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout accounts = new LinearLayout(this);
        accounts.setOrientation(LinearLayout.VERTICAL);
        for (OIDSsoTokenBean token : SsoUtils.getAllTokens(this, SsoUtils.APP_ID)) {
            if (!token.isEmpty()) {
                Button account = new Button(this);
                account.setText(token.getAccount());
                account.setOnClickListener(v -> {
                    showProgressLayout();
                    OIDAuthHelper.exchangeTokenAndSignIn(this, token, mAuthCallback);
                });
                accounts.addView(account);
            }
        }
        Button another = new Button(this);
        another.setText(R.string.sso_sign_in_another_account);
        another.setOnClickListener(v -> performOidcSignIn());
        accounts.addView(another);
        setContentView(accounts);
    }
}
