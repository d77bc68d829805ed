package com.pelsavio.directpass.model.omega;

import com.google.gson.annotations.SerializedName;

/**
 * The request body of "credential used": the credential's id.
 */
public class SetCredentialUsedPayload {
    @SerializedName("credential_id")
    private final String credentialId;

    public SetCredentialUsedPayload(String credentialId) {
        this.credentialId = credentialId;
    }
}
