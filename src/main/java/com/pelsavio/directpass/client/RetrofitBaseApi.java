package com.pelsavio.directpass.client;

import com.pelsavio.directpass.model.AccountAccessToken;
import com.pelsavio.directpass.model.AccountData;
import com.pelsavio.directpass.model.PureResponseBean;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubPayload;

import java.util.Map;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaAccountData;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaCheckAccountResponse;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaConfigResponse;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaVerificationData;
import com.pelsavio.directpass.model.omega.CreateCredentialResponse;
import com.pelsavio.directpass.model.omega.CredentialPayload;
import com.pelsavio.directpass.model.omega.SetCredentialUsedPayload;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import com.pelsavio.directpass.model.MasterPinBean;
import com.pelsavio.directpass.model.UserDataResponse;
import okhttp3.RequestBody;

/**
 * The Retrofit service of the Tower and Portal servers. Cookie arguments are whole
 * "ci_session=<value>" strings.
 */
public interface RetrofitBaseApi {
    /** bearer = "Bearer <access token>" of the identity provider. */
    @POST("api/signin")
    Call<ResponseBody> signinWithAccessToken(@Header("Authorization") String bearer);

    @GET("api/device/status")
    Call<ResponseBody> deviceStatus(@Header("Cookie") String cookie);

    @GET("api/account/info")
    Call<ResponseBody> accountInfo(@Header("Cookie") String cookie);

    /** Portal: licence update after a subscription purchase. */
    @POST("api/license/iap/subscription")
    Call<ResponseBody> updateLicenseByIAPSubscription(@Header("Cookie") String cookie, @Body UpdateLicenseByIAPSubPayload body);

    /** Portal: licence update after a one-off purchase. */
    @POST("api/license/iap/purchase")
    Call<ResponseBody> updateLicenseByIAPPurchase(@Header("Cookie") String cookie, @Body UpdateLicenseByIAPSubPayload body);

    /** Clears the account's master password; the access token proves who asks. */
    @POST("api/masterpassword/resetWithToken")
    Call<PureResponseBean> resetmasterpasswordWithToken(@Header("Cookie") String cookie, @Body AccountAccessToken body);

    /** Clears the account's master password; the account and its password prove who asks. */
    @POST("api/masterpassword/reset")
    Call<PureResponseBean> resetmasterpassword(@Header("Cookie") String cookie, @Body AccountData body);

    /** Tower: the settings step of moving a local-mode (trial) user to the new cloud account. */
    @POST("api/localmode/settings")
    Call<ResponseBody> localmodeSettings(@Header("Cookie") String cookie);

    /** Tower: hands the local master password (body "masterpassword" = table, "hint") to the account. */
    @POST("api/masterpassword/switchLocalMode")
    Call<ResponseBody> localmodeCreateMasterPassword(@Header("Cookie") String cookie, @Body Map<String, String> body);

    /** Tower: the last step of the move, the upload of the local data. */
    @POST("api/uploadLocalData")
    Call<ResponseBody> uploadLocalData(@Header("Cookie") String cookie, @Body RequestBody localData);
    /** 2FA server: checks account and password; the answer's Set-Cookie holds the new session. */
    @POST("api/mfa/checkaccount")
    Call<MfaCheckAccountResponse> mfaCheckAccount(@Body MfaAccountData body, @Query("vid") String vid);

    /** 2FA server: sends a code by the method ("sms" or "email"). */
    @POST("api/mfa/code")
    Call<ResponseBody> mfaCode(@Header("Cookie") String cookie, @Query("method") String method);

    @POST("api/mfa/verification")
    Call<ResponseBody> mfaVerification(@Header("Cookie") String cookie, @Query("method") String method, @Body MfaVerificationData body);

    @GET("api/mfa/config")
    Call<MfaConfigResponse> mfaGetConfig(@Header("Cookie") String cookie);

    /** Credential ("omega") service. */
    @POST("api/credential")
    Call<CreateCredentialResponse> createCredential(@Body CredentialPayload body);

    @POST("api/credential/used")
    Call<ResponseBody> setCredentialUsed(@Body SetCredentialUsedPayload body);

    /** body = the CreateMPPayLoad JSON; the answer's data holds the stored masterpassword table. */
    @POST("api/masterpassword/create")
    Call<UserDataResponse> createMasterPassword(@Header("Cookie") String cookie, @Body RequestBody body);

    @POST("api/masterpassword/change")
    Call<PureResponseBean> changeMasterPassword(@Header("Cookie") String cookie, @Body MasterPinBean body);

    @GET("api/userdata")
    Call<UserDataResponse> userdata(@Header("Cookie") String cookie);

    /** The user's vaults: {returncode, data: [...]}. */
    @GET("api/vault/list")
    Call<ResponseBody> vaultList(@Header("Cookie") String cookie);

    /** The user's passwords (passcards): {returncode, data: [...]}. */
    @GET("api/passcard/list")
    Call<ResponseBody> passcardList(@Header("Cookie") String cookie);

    /** Portal: is the local (trial) data mergeable into the session's account as it is. */
    @GET("api/datacontrol/isAbleToMerge")
    Call<ResponseBody> isAbleToMerge(@Header("Cookie") String cookie);

    /** Portal: the account's settings, read from the server's copy: {returncode, data: settings}. */
    @GET("api/settings/force")
    Call<ResponseBody> cloudSettingsForce(@Header("Cookie") String cookie);

    /** Portal: imports passcards, secure notes or vaults (already encrypted for the account). */
    @POST("api/passcard/import")
    Call<ResponseBody> passcardImport(@Header("Cookie") String cookie, @Body java.util.List<UserDataResponse.DataBean.PasscardBean> body);

    @POST("api/securenote/import")
    Call<ResponseBody> secureNoteImport(@Header("Cookie") String cookie, @Body java.util.List<UserDataResponse.DataBean.SecurenoteBean> body);

    @POST("api/vault/import")
    Call<ResponseBody> vaultImport(@Header("Cookie") String cookie, @Body java.util.List<com.pelsavio.directpass.model.VaultListResponse.DataBean> body);

    /** Credential service: the account check for the account behind a credential. */
    @POST("api/credential/checkaccount")
    Call<MfaCheckAccountResponse> checkAccountByCredential(@Body com.pelsavio.directpass.model.omega.AccountCredentialData body, @Query("vid") String vid);

    /** Tower: a session key for the device (plain-text body). */
    @GET("api/sessionkey")
    Call<ResponseBody> sessionKey(@Query("device") String deviceId);

    /** Tower: the account's settings (subscription and licence), fetched anew. */
    @GET("api/settings/force")
    Call<com.pelsavio.directpass.model.SettingsResponse> settingsForce(@Header("Cookie") String cookie);

    /** Tower: ends the session. */
    @POST("api/signout")
    Call<ResponseBody> signout(@Header("Cookie") String cookie);

    /** Tower: the account's settings as the server keeps them. */
    @GET("api/settings")
    Call<com.pelsavio.directpass.model.SettingsResponse> settings(@Header("Cookie") String cookie);

    /** Tower: stores the settings the app changed (list sort orders). */
    @POST("api/settings/edit")
    Call<com.pelsavio.directpass.model.SettingsResponse> editSettings(@Header("Cookie") String cookie, @Body com.pelsavio.directpass.model.UserDataResponse.DataBean.SettingsBean body);
}
