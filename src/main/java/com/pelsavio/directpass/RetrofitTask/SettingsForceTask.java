/*
 * Calls the settings-force endpoint of either the portal or the tower API with the session cookie.
 * The blocking execute passes the parsed body to ResponseUtils.processSettingsResponse and returns
 * it without posting events. executeAsync instead posts a success event carrying the settings data
 * when returncode is "0", or a failure event with the code and description. The event ids come
 * from the portal flag: 1222/1223 for the portal and 1220/1221 for the tower.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.SettingsResponse;
import com.pelsavio.directpass.utils.ResponseUtils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

public class SettingsForceTask {
    static final Logger Log = LoggerFactory.getLogger(SettingsForceTask.class);
    private RetrofitBaseApi mBaseAPI = null;
    private Context mContext;
    private Call<SettingsResponse> call = null;
    private Boolean mPortal;
    private int mDatumSUCCEvent, mDatumFAILEvent;

    public SettingsForceTask(Context context, Boolean portal, String cookie) {
        mContext = context;
        mPortal = portal;
        if (mPortal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1222;
            mDatumFAILEvent = 1223;
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1220;
            mDatumFAILEvent = 1221;
        }
        // The call is built once, so an instance can use either execute or executeAsync, but not
        // both.
        call = mBaseAPI.settingsForce(("ci_session=" + cookie));
    }

    public SettingsResponse execute() throws IOException {
        Response<SettingsResponse> response = call.execute();
        // The body is null for a non-2xx reply and is handed to processSettingsResponse unchanged.
        SettingsResponse body = response.body();
        ResponseUtils.processSettingsResponse(mContext, body);
        return body;
    }


    /**
     * async get.
     */
    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + String.valueOf(mBaseAPI.getClass()));
        call.enqueue(new RetrofitCallback<SettingsResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<SettingsResponse> response) {
                super.onResponse(response);
                RetrofitHttpEvent event = null;

                SettingsResponse body = response.body();

                // A missing body becomes "-1". For example, an HTTP 500 reply posts the failure id
                // with code "-1" and an empty description.
                String ret = body == null ? "-1" : body.getReturncode();

                if (ret.equals("0")) {
                    // The success event carries only the data part of the body, not the return
                    // code.
                    event = new RetrofitHttpEvent(mDatumSUCCEvent, body.getData());
                } else {
                    // The description falls back to "" whenever the body or its data is missing.
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, ret, body == null || body.getData() == null ? "" : body.getData().getDescription());
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}
