package com.pelsavio.directpass.model.omega;

import com.google.gson.annotations.SerializedName;

/**
 * The request body of "create credential": account and password, and the client token of an
 * earlier credential when there is one.
 */
public class CredentialPayload {
    @SerializedName("account")
    private final String account;
    @SerializedName("password")
    private final String password;
    @SerializedName("client_token")
    private String client_token;

    public CredentialPayload(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }
}
