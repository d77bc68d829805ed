/*
 * Makes one request to the credential service on a Retrofit client for OMEGA_SERVER, built in the
 * constructor and enqueued by executeAsync. Gson maps the answer to CreateCredentialResponse. The
 * callback posts one EventBus event, carrying either the whole response object or the returncode
 * and description.
 */
package com.pelsavio.directpass.RetrofitTask.omega;

import android.content.Context;

import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.omega.CreateCredentialResponse;
import com.pelsavio.directpass.model.omega.CredentialPayload;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Creates a sign-in credential from account and password at the credential ("omega") service.
 * Posts 1400 with the CreateCredentialResponse, or 1401 with the returncode and its description.
 */
public class CreateCredentialTask {
    /**
     * Package-visible so SetCredentialUsedTask builds its client on the same base URL.
     */
    static final String OMEGA_SERVER = "https://omega.example/";
    private final Context mContext;
    private final Call<CreateCredentialResponse> call;

    public CreateCredentialTask(Context context, CredentialPayload payload) {
        mContext = context;
        // A new Retrofit instance per task. The call can be enqueued only once, so each credential
        // needs a new task.
        call = BaseClient.retrofit(OMEGA_SERVER).create(RetrofitBaseApi.class).createCredential(payload);
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<CreateCredentialResponse>(mContext) {
            @Override
            public void onResponse(Response<CreateCredentialResponse> response) {
                super.onResponse(response);
                CreateCredentialResponse body = response.body();
                RetrofitHttpEvent event;
                // Retrofit gives a null body for a non-2xx answer, reported here as "-1".
                if (body == null) {
                    event = new RetrofitHttpEvent(1401, null, "-1", "CreateCredentialTask: Error response");
                } else if ("0".equals(body.getReturncode())) {
                    // The whole response is the payload, so listeners read the created credential
                    // from it.
                    event = new RetrofitHttpEvent(1400, body);
                } else {
                    event = new RetrofitHttpEvent(1401, null, body.getReturncode(), body.getDescription());
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // Passes true as the third argument, as the Portal tasks do.
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1401, true));
            }
        });
    }
}
