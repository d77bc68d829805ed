package com.pelsavio.directpass.OpenID;

import android.content.Context;

/**
 * Keeps the app's OpenID Connect tokens.
 */
public class OIDAuthManager {
    private static OIDAuthManager sInstance;
    private final Context mContext;

    private OIDAuthManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized OIDAuthManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OIDAuthManager(context);
        }
        return sInstance;
    }

    /**
     * Tokens the vault server obtained for the app in exchange for the sign-in's: they become the
     * account's tokens. null (the server sent none) keeps the tokens there are.
     */
    public void setExchangeTokenState(OIDTokenState state) {
        if (state != null) {
            MyAccountInfoBean.save(mContext, OIDAuthHelper.CLIENT_ID, state.getAccessToken(), state.getRefreshToken());
        }
    }
}
