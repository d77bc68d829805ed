package com.pelsavio.directpass.client.dwm;

import com.pelsavio.directpass.model.dwm.VerificationEmailPayload;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The Retrofit service of the ID-security (dark-web monitoring) server. Its answers are told
 * apart by HTTP status.
 */
public interface IDSecurityBaseApi {
    /** authorization = "Bearer <JWT>"; appKey = the app's key at that server. */
    @POST("api/verification/email")
    Call<ResponseBody> verificationEmail(@Header("Authorization") String authorization, @Header("X-App-Key") String appKey,
                                         @Header("Content-Type") String contentType, @Body VerificationEmailPayload body);
}
