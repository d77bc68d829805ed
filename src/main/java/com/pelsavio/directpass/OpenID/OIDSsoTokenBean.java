package com.pelsavio.directpass.OpenID;

import android.text.TextUtils;

/**
 * A sign-in token from the shared sign-on store or the auto sign-in buffer: the account and the
 * refresh token that the identity provider exchanges for an access token.
 */
public class OIDSsoTokenBean {
    private final String account;
    private final String token;

    public OIDSsoTokenBean(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(token);
    }
}
