package com.pelsavio.directpass.RetrofitTask.mfa;

import com.google.gson.annotations.SerializedName;

/**
 * The request body of the account check: account, password and the reCAPTCHA token.
 */
public class MfaAccountData {
    @SerializedName("account")
    String account;
    @SerializedName("password")
    String password;
    @SerializedName("recaptcha_token")
    String reCaptchaToken;

    public MfaAccountData(String account, String password, String reCaptchaToken) {
        this.account = account;
        this.password = password;
        this.reCaptchaToken = reCaptchaToken;
    }
}
