/*
 * Fetches the user data from the Portal or Tower, chosen by the portal flag, and stores parts of
 * it before posting on success. Gson maps the answer to UserDataResponse. On returncode "0" the
 * master-password section is serialised back to JSON and written to both
 * EnvProperty.MASTERPIN_TABLE and the stored table. The settings are saved too, and then the whole
 * data bean is posted. Because the stores happen before the event, listeners can read the new
 * values at once.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.google.gson.Gson;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fetches the user's data and keeps its master-password table (EnvProperty.MASTERPIN_TABLE and the
 * stored table) and its settings. Posts 1150 with the data, or 1151 with the returncode (94010002 =
 * no master password yet).
 */
public class UserDataTask {
    private final Context mContext;
    /**
     * Used only on the failure path, as the third argument of BestOnFailureRetrofitEvent.
     */
    private final boolean mPortal;
    private final Call<UserDataResponse> call;

    public UserDataTask(Context context, boolean portal, String ciSession) {
        mContext = context;
        mPortal = portal;
        // A fresh client and call per task; the call can be enqueued only once.
        call = (portal ? new PortalRetrofit().getBaseAPI() : new TowerRetrofit().getBaseAPI())
                .userdata("ci_session=" + ciSession);
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<UserDataResponse>(mContext) {
            @Override
            public void onResponse(Response<UserDataResponse> response) {
                super.onResponse(response);
                UserDataResponse body = response.body();
                RetrofitHttpEvent event;
                // Retrofit gives a null body for a non-2xx answer, reported here as "-1".
                if (body == null) {
                    event = new RetrofitHttpEvent(1151, null, "-1", "UserDataTask: Error response");
                } else if ("0".equals(body.getReturncode())) {
                    // Gson writes a null masterpassword section as the text "null", and that text
                    // is what both copies then hold.
                    String table = new Gson().toJson(body.getData().getMasterpassword());
                    // The runtime and stored copies get the same string, so they agree until
                    // something else changes one.
                    EnvProperty.MASTERPIN_TABLE = table;
                    AccountStatusHelper.setMPtable(mContext, table);
                    AccountStatusHelper.setSettingsBean(mContext, body.getData().getSettings());
                    event = new RetrofitHttpEvent(1150, body.getData(), body.getReturncode(), "");
                } else {
                    // The description comes from "data" when the server sent one; otherwise it is
                    // empty.
                    String description = body.getData() == null ? "" : body.getData().getDescription();
                    event = new RetrofitHttpEvent(1151, null, body.getReturncode(), description);
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1151, mPortal));
            }
        });
    }
}
