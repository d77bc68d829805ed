package com.pelsavio.directpass.client.portal;

import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.RetrofitBaseApi;

/**
 * Retrofit service of the Portal server, or of another server given by its placeholder URL.
 */
public class PortalRetrofit {
    private final RetrofitBaseApi mBaseAPI;

    public PortalRetrofit() {
        this("https://portal.example/");
    }

    public PortalRetrofit(String baseUrl) {
        mBaseAPI = BaseClient.retrofit(baseUrl).create(RetrofitBaseApi.class);
    }

    public RetrofitBaseApi getBaseAPI() {
        return mBaseAPI;
    }
}
