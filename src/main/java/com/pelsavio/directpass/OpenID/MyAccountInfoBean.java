/*
 * Saves the OIDC access and refresh tokens to private SharedPreferences named by the prefix plus a
 * client key. load reads the access token back into a new bean.
 */
package com.pelsavio.directpass.OpenID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The OIDC tokens of the signed-in account, stored under a client key such as "PWM_ANDROID".
 */
public class MyAccountInfoBean {
    private static final String PREF = "OID_ACCOUNT_INFO_";
    private String accessToken;

    /**
     * A key that was never saved reads as an empty access token, not null.
     */
    public static MyAccountInfoBean load(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREF + key, Context.MODE_PRIVATE);
        MyAccountInfoBean bean = new MyAccountInfoBean();
        bean.accessToken = pref.getString("access_token", "");
        return bean;
    }

    /**
     * apply writes to disk in the background, but a load right after it already sees the new
     * values in memory.
     */
    public static void save(Context context, String key, String accessToken, String refreshToken) {
        context.getSharedPreferences(PREF + key, Context.MODE_PRIVATE).edit()
                .putString("access_token", accessToken).putString("refresh_token", refreshToken).apply();
    }

    public String getAccessToken() {
        return accessToken;
    }
}
