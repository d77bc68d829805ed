/*
 * Creates the Retrofit service of the Tower server once per instance, through BaseClient.retrofit,
 * and hands it out.
 */
package com.pelsavio.directpass.client.tower;

import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.RetrofitBaseApi;

/**
 * Retrofit service of the Tower (vault) server.
 */
public class TowerRetrofit {
    private final RetrofitBaseApi mBaseAPI;

    public TowerRetrofit() {
        // url() turns this into sServer + "/tower/" when BaseClient.sServer is set; otherwise it
        // keeps this address unchanged.
        mBaseAPI = BaseClient.retrofit("https://tower.example/").create(RetrofitBaseApi.class);
    }

    public RetrofitBaseApi getBaseAPI() {
        return mBaseAPI;
    }
}
