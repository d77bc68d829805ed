/*
 * Wraps one credential-based account check as a Retrofit call. The constructor only builds the
 * call against the omega base URL, and executeAsync sends it and turns the answer into an EventBus
 * event. On success, ResponseUtils' account processing runs before the event is posted, so
 * subscribers find its effects already in place.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.RetrofitTask.mfa.MfaCheckAccountResponse;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.omega.AccountCredentialData;
import com.pelsavio.directpass.utils.ResponseUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The account check (as MfaUtils.checkAccount) for the account behind a sign-in credential, at
 * the credential ("omega") service. The session it opens becomes EnvProperty.CI_SESSION. Posts
 * 1192 with the account data, or 1193 with the returncode.
 */
public class CheckAccountByCredentialTask {
    private final Context mContext;
    private final Call<MfaCheckAccountResponse> call;

    public CheckAccountByCredentialTask(Context context, AccountCredentialData data, String vid) {
        mContext = context;
        // A Retrofit Call runs only once, so each task instance sends a single request.
        call = BaseClient.retrofit("https://omega.example/").create(RetrofitBaseApi.class).checkAccountByCredential(data, vid);
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<MfaCheckAccountResponse>(mContext) {
            @Override
            public void onResponse(Response<MfaCheckAccountResponse> response) {
                super.onResponse(response);
                MfaCheckAccountResponse body = response.body();
                RetrofitHttpEvent event;
                // A missing body, as Retrofit gives for a non-2xx status, is reported as
                // returncode "-1".
                if (body == null) {
                    event = new RetrofitHttpEvent(1193, null, "-1", "CheckAccountByCredentialTask: Error response");
                } else if ("0".equals(body.getReturncode())) {
                    ResponseUtils.mfaProcessCheckAccountResponse(mContext, body);
                    event = new RetrofitHttpEvent(1192, body.getData());
                } else {
                    // Any other returncode is passed through with the server's description, or
                    // with "" when the answer has no data.
                    event = new RetrofitHttpEvent(1193, null, body.getReturncode(), body.getData() == null ? "" : body.getData().getDescription());
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // Transport failures also post 1193, built by BestOnFailureRetrofitEvent from the
                // throwable.
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1193, true));
            }
        });
    }
}
