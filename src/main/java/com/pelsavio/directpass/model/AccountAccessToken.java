package com.pelsavio.directpass.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body carrying an identity-provider access token.
 */
public class AccountAccessToken {
    @SerializedName("access_token")
    private final String accessToken;

    public AccountAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
