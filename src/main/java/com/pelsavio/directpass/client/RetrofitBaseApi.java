package com.pelsavio.directpass.client;

import com.pelsavio.directpass.model.AccountAccessToken;
import com.pelsavio.directpass.model.AccountData;
import com.pelsavio.directpass.model.PureResponseBean;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubPayload;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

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
    Call<ResponseBody> uploadLocalData(@Header("Cookie") String cookie);
}
