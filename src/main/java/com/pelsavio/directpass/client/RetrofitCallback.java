package com.pelsavio.directpass.client;

import android.content.Context;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Common callback of the Retrofit calls: logs the outcome and hands it to the one-argument
 * forms, which the tasks override. Responses of every HTTP status go to onResponse.
 */
public class RetrofitCallback<T> implements Callback<T> {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(RetrofitCallback.class), "[RetrofitCallback] ");
    protected Context mContext;

    public RetrofitCallback(Context context) {
        mContext = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onResponse(response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(t);
    }

    public void onResponse(Response<T> response) {
        Log.debug("HTTP " + response.code() + " " + response.raw().request().url().encodedPath());
    }

    public void onFailure(Throwable t) {
        Log.error("request failed: " + t);
    }
}
