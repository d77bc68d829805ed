package com.pelsavio.directpass.RetrofitTask.mfa;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the 2FA server's config request: returncode and the account's two-factor config.
 */
public class MfaConfigResponse {
    @SerializedName("returncode")
    String returncode;
    @SerializedName("mfa_config")
    MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig;
}
