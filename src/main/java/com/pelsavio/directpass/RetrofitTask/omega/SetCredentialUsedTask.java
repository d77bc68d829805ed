/*
 * Tells the credential service that a credential was used, with a payload the caller builds. The
 * call is built on CreateCredentialTask's base URL and enqueued by executeAsync. The callback
 * reads "returncode" and "description" from the top level of the JSON, not from "data", and posts
 * one event with no payload.
 */
package com.pelsavio.directpass.RetrofitTask.omega;

import android.content.Context;

import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.omega.SetCredentialUsedPayload;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Marks a credential as used at the credential ("omega") service. Posts 1420, or 1421 with the
 * returncode and its description.
 */
public class SetCredentialUsedTask {
    private final Context mContext;
    private final Call<ResponseBody> call;

    public SetCredentialUsedTask(Context context, SetCredentialUsedPayload payload) {
        mContext = context;
        // Shares the base URL with CreateCredentialTask, but builds its own Retrofit instance.
        call = BaseClient.retrofit(CreateCredentialTask.OMEGA_SERVER).create(RetrofitBaseApi.class).setCredentialUsed(payload);
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                RetrofitHttpEvent event;
                try {
                    // A null body from a non-2xx answer throws here and ends in the catch.
                    JSONObject body = new JSONObject(response.body().string());
                    String ret = body.optString("returncode");
                    // Only "0" is success. A missing top-level "description" gives an empty
                    // string, because that is optString's default.
                    event = ret.equals("0") ? new RetrofitHttpEvent(1420, null)
                            : new RetrofitHttpEvent(1421, null, ret, body.optString("description"));
                } catch (Exception e) {
                    // Covers both a null body and JSON that doesn't parse.
                    event = new RetrofitHttpEvent(1421, null, "-1", "SetCredentialUsedTask: Error response");
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // Passes true as the third argument, as CreateCredentialTask does.
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1421, true));
            }
        });
    }
}
