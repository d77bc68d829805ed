package com.pelsavio.directpass.RetrofitTask.mfa;

import com.google.gson.annotations.SerializedName;

/**
 * <p>The request body of the MFA code verification
 */
public class MfaVerificationData
{
    @SerializedName("code")
    String code;

    public MfaVerificationData(String code)
    {
        this.code = code;
    }
}
