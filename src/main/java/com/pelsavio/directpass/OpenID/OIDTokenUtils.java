package com.pelsavio.directpass.OpenID;

import android.content.Context;
import android.content.SharedPreferences;

import com.auth0.android.jwt.JWT;

import java.util.Date;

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

    /** Seconds before its expiry from which a token counts as expiring. */
    static final long EXPIRY_MARGIN_SECONDS = 300;

    /** true when the token has no expiry or expires within the margin. */
    public static boolean isTokenGoingToExpire(JWT jwt) {
        Date expiresAt = jwt.getExpiresAt();
        return expiresAt == null || expiresAt.getTime() - System.currentTimeMillis() < EXPIRY_MARGIN_SECONDS * 1000;
    }

    /** The consumer account id ("caid" claim) of the token's account. */
    public static String getCAID(JWT jwt) {
        return jwt.getClaim("caid").asString();
    }
}
