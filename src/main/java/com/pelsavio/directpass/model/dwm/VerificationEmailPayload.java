package com.pelsavio.directpass.model.dwm;

import com.google.gson.annotations.SerializedName;

/**
 * The request body of the ID-security server's e-mail verification: the SHA-256 of the
 * lower-cased address and the PIN code the user typed.
 */
public class VerificationEmailPayload {
    @SerializedName("email")
    private String email;
    @SerializedName("code")
    private String code;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
