package com.pelsavio.directpass.client;

import okhttp3.ResponseBody;
import retrofit2.Call;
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
}
