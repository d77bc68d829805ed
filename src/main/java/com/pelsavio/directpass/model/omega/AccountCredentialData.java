package com.pelsavio.directpass.model.omega;

import com.google.gson.annotations.SerializedName;

/**
 * The request body of "check the account behind a credential": the credential's id.
 */
public class AccountCredentialData {
    @SerializedName("credential_id")
    private final String credentialId;

    public AccountCredentialData(String credentialId) {
        this.credentialId = credentialId;
    }
}
