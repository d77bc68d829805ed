package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.model.SettingsResponse;
import com.pelsavio.directpass.model.UserDataResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Pushes the changed settings (list sort orders) back to the server. Nothing waits for the
 * result, so it is only logged.
 */
public class EditSettingsTask {
    static final Logger Log = LoggerFactory.getLogger(EditSettingsTask.class);
    private final Call<SettingsResponse> call;
    private final Context mContext;

    public EditSettingsTask(Context context, boolean portal, String ciSession, UserDataResponse.DataBean.SettingsBean settings) {
        mContext = context;
        RetrofitBaseApi api = portal ? new PortalRetrofit().getBaseAPI() : new TowerRetrofit().getBaseAPI();
        call = api.editSettings("ci_session=" + ciSession, settings);
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<SettingsResponse>(mContext) {
            @Override
            public void onResponse(Response<SettingsResponse> response) {
                super.onResponse(response);
                SettingsResponse t = response.body();
                Log.debug("editSettings returncode: " + (t == null ? "none" : t.getReturncode()));
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.error("editSettings failed: " + t);
            }
        });
    }
}
