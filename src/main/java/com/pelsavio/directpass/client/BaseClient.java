package com.pelsavio.directpass.client;

import android.content.Context;

import com.pelsavio.directpass.model.PureResponseBean;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the server clients. Every server address goes through {@link #url(String)}: the
 * placeholder hosts in the code are the defaults, and one setting, {@link #sServer}, points them
 * all at another server (the replacement server of the tests and the start), with the
 * placeholder's first host label as the first path segment.
 */
public class BaseClient {
    public enum METHOD { POST, GET, PUT, DELETE }

    /** "scheme://host:port" of the server that answers for every placeholder host; null = none. */
    public static String sServer = null;

    public static String url(String placeholderUrl) {
        if (sServer == null) {
            return placeholderUrl;
        }
        String rest = placeholderUrl.substring(placeholderUrl.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "" : rest.substring(slash);
        return sServer + "/" + host.substring(0, host.indexOf('.')) + path;
    }

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    /** A Retrofit with the Gson converter and the shared OkHttpClient, for url(placeholderUrl). */
    public static Retrofit retrofit(String placeholderUrl) {
        String baseUrl = url(placeholderUrl);
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HTTP_CLIENT)
                // Answers reach the callbacks on the main thread, as Retrofit does on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Runs a call whose answer carries a returncode: "0" → onSuccessResponse, another code →
     * onErrorResponse (message = the code), no answer → onFailResponse.
     */
    protected static void enqueue(Context context, String method, Call<PureResponseBean> call, ResponseCallback<Object> callback) {
        call.enqueue(new RetrofitCallback<PureResponseBean>(context) {
            @Override
            public void onResponse(Response<PureResponseBean> response) {
                super.onResponse(response);
                PureResponseBean body = response.body();
                if (body == null) {
                    callback.onFailResponse(method, null, "HTTP " + response.code());
                } else if ("0".equals(body.getReturncode())) {
                    callback.onSuccessResponse(method, body, body.getReturncode());
                } else {
                    callback.onErrorResponse(method, body, body.getReturncode());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                callback.onFailResponse(method, null, String.valueOf(t.getMessage()));
            }
        });
    }
}
