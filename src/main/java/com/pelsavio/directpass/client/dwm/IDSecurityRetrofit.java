/*
 * Creates the Retrofit service of the ID-security server once per instance, through
 * BaseClient.retrofit, and hands it out.
 */
package com.pelsavio.directpass.client.dwm;

import com.pelsavio.directpass.client.BaseClient;

/**
 * Retrofit service of the ID-security (dark-web monitoring) server.
 */
public class IDSecurityRetrofit {
    private final IDSecurityBaseApi mBaseAPI;

    public IDSecurityRetrofit() {
        // With BaseClient.sServer set, url() turns this into sServer + "/idsecurity/"; without it,
        // this address is used as written.
        mBaseAPI = BaseClient.retrofit("https://idsecurity.example/").create(IDSecurityBaseApi.class);
    }

    public IDSecurityBaseApi getBaseAPI() {
        return mBaseAPI;
    }
}
