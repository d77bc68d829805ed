/*
 * Builds one request that posts the master-password JSON as the body, with the session as a
 * ci_session value, to either the Portal or the Tower API. executeAsync then sends it. On
 * returncode "0" it replaces the shared table in EnvProperty and empties RUNTIME_GOLDEN_KEY before
 * posting the success event, so subscribers already see the new state.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.google.gson.Gson;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends a new master password (the CreateMPPayLoad JSON) to the Portal or the Tower. Posts 1132
 * and keeps the table the server stored in EnvProperty.MASTERPIN_TABLE, or 1133 with the
 * returncode.
 */
public class CreateMasterPasswordTask {
    private final Context mContext;
    /**
     * This flag is kept so that a transport failure is reported with the same server choice the
     * call used.
     */
    private final boolean mPortal;
    private final Call<UserDataResponse> call;

    public CreateMasterPasswordTask(Context context, boolean portal, String ciSession, String postJson) {
        mContext = context;
        mPortal = portal;
        // postJson is sent as is, with the JSON media type in UTF-8; it is not parsed here.
        RequestBody body = RequestBody.create(postJson, MediaType.get("application/json; charset=utf-8"));
        call = (portal ? new PortalRetrofit().getBaseAPI() : new TowerRetrofit().getBaseAPI())
                .createMasterPassword("ci_session=" + ciSession, body);
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<UserDataResponse>(mContext) {
            @Override
            public void onResponse(Response<UserDataResponse> response) {
                super.onResponse(response);
                UserDataResponse body = response.body();
                RetrofitHttpEvent event;
                if (body == null) {
                    // A missing body is reported as returncode "-1" with a fixed description.
                    event = new RetrofitHttpEvent(1133, null, "-1", "CreateMasterPasswordTask: Error response");
                } else if ("0".equals(body.getReturncode())) {
                    // The server's masterpassword bean is kept as its Gson JSON text, replacing
                    // any earlier table.
                    EnvProperty.MASTERPIN_TABLE = new Gson().toJson(body.getData().getMasterpassword());
                    EnvProperty.RUNTIME_GOLDEN_KEY = "";
                    event = new RetrofitHttpEvent(1132, body.getData(), body.getReturncode(), "");
                } else {
                    // A failing answer may carry no data, and then the description is empty.
                    String description = body.getData() == null ? "" : body.getData().getDescription();
                    event = new RetrofitHttpEvent(1133, null, body.getReturncode(), description);
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1133, mPortal));
            }
        });
    }
}
