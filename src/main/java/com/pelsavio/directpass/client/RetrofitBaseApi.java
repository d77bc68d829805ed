package com.pelsavio.directpass.client;

import com.pelsavio.directpass.model.MasterPinBean;
import com.pelsavio.directpass.model.PureResponseBean;
import com.pelsavio.directpass.model.UserDataResponse;

import okhttp3.RequestBody;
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
}
