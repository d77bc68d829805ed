package com.pelsavio.directpass.OpenID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The auto sign-in buffer: a token handed to the app for one automatic sign-in.
 */
public class OIDTokenUtils {
    static final String AUTO_SIGNIN_BUF = "OID_AUTO_SIGNIN_BUF";
    static final String KEY_ACCOUNT = "account";
    static final String KEY_TOKEN = "token";

    public static OIDSsoTokenBean getRemoteTokenFromAutoSignInBuf(Context context) {
        SharedPreferences buf = context.getSharedPreferences(AUTO_SIGNIN_BUF, Context.MODE_PRIVATE);
        return new OIDSsoTokenBean(buf.getString(KEY_ACCOUNT, ""), buf.getString(KEY_TOKEN, ""));
    }

    public static void clearRemoteTokenFromAutoSignInBuf(Context context) {
        context.getSharedPreferences(AUTO_SIGNIN_BUF, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
