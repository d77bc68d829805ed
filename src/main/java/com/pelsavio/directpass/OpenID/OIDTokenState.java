package com.pelsavio.directpass.OpenID;

import com.google.gson.annotations.SerializedName;

/**
 * A set of OpenID Connect tokens as the vault server hands it over (the settings' oidc_tokenset).
 */
public class OIDTokenState {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
