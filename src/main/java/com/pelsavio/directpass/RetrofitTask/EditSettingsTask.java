/*
 * Builds one editSettings call for the Portal or the Tower, with the session as a ci_session value
 * and the settings bean as the body. executeAsync sends it and only logs the answer at debug
 * level.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.PureResponseBean;
import com.pelsavio.directpass.model.UserDataResponse;

import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends the account's settings (the list orders) back to the server. Nothing waits for the
 * answer, so it is only logged.
 */
public class EditSettingsTask {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(EditSettingsTask.class), "[EditSettings] ");
    private final Call<PureResponseBean> call;
    private final Context mContext;

    public EditSettingsTask(Context context, boolean portal, String ciSession, UserDataResponse.DataBean.SettingsBean settings) {
        mContext = context;
        // The portal flag picks the API once, when the task is built.
        RetrofitBaseApi api = portal ? new PortalRetrofit().getBaseAPI() : new TowerRetrofit().getBaseAPI();
        call = api.editSettings("ci_session=" + ciSession, settings);
    }

    public void executeAsync() {
        // Only onResponse is overridden, so this class posts no event for either outcome.
        call.enqueue(new RetrofitCallback<PureResponseBean>(mContext) {
            @Override
            public void onResponse(Response<PureResponseBean> response) {
                super.onResponse(response);
                // A missing body is logged as "null".
                Log.debug("settings stored: " + response.body());
            }
        });
    }
}
