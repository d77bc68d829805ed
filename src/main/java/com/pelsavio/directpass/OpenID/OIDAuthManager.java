package com.pelsavio.directpass.OpenID;

import android.content.Context;

/**
 * Keeps the OpenID Connect token set the server last exchanged for the session.
 */
public class OIDAuthManager {
    private static final OIDAuthManager INSTANCE = new OIDAuthManager();
    private OIDTokenState mExchangeTokenState;

    public static OIDAuthManager getInstance(Context context) {
        return INSTANCE;
    }

    public void setExchangeTokenState(OIDTokenState state) {
        mExchangeTokenState = state;
    }
}
