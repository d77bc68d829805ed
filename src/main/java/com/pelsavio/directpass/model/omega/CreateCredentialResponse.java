package com.pelsavio.directpass.model.omega;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of "create credential": returncode, the credential's id and the client token for the
 * sign-on store.
 */
public class CreateCredentialResponse {
    @SerializedName("returncode")
    private String returncode;
    @SerializedName("description")
    private String description;
    @SerializedName("client_token")
    private String client_token;
    @SerializedName("credential_id")
    private String credential_id;

    public String getReturncode() {
        return returncode;
    }

    public String getDescription() {
        return description;
    }

    public String getClient_token() {
        return client_token;
    }

    public String getCredential_id() {
        return credential_id;
    }
}
