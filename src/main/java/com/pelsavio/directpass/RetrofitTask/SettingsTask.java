/*
 * Fetches session settings from the portal or tower API and posts the result on the default
 * EventBus. The constructor picks the API client and one of four success/failure id pairs from two
 * flags. Portal with firstLogin gives 1212/1213, portal otherwise 1372/1373, tower with firstLogin
 * 1210/1211, and tower otherwise 1370/1371. On success, the handler passes the settings' OIDC
 * token set to OIDAuthManager before posting the event.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.OpenID.OIDAuthManager;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.SettingsResponse;
import com.pelsavio.directpass.model.UserDataResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * get session/settings
 */
public class SettingsTask {
    static final Logger Log = LoggerFactory.getLogger(SettingsTask.class);
    private RetrofitBaseApi mBaseAPI = null;
    private Call<SettingsResponse> call = null;
    private Context mContext;
    private Boolean mPortal = false;
    private int mDatumSUCCEvent, mDatumFAILEvent;

    /**
     * firstLogin only changes which event ids are posted; the request sent is the same.
     */
    public SettingsTask(boolean firstLogin, Context context, boolean portal, String cookie) {
        mContext = context;
        mPortal = portal;
        if (mPortal == true) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            if (firstLogin) {
                mDatumSUCCEvent = 1212;
                mDatumFAILEvent = 1213;
            } else {
                mDatumSUCCEvent = 1372;
                mDatumFAILEvent = 1373;
            }
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            if (firstLogin) {
                mDatumSUCCEvent = 1210;
                mDatumFAILEvent = 1211;
            } else {
                mDatumSUCCEvent = 1370;
                mDatumFAILEvent = 1371;
            }
        }
        // The call is prepared once here and consumed by the single executeAsync.
        call = mBaseAPI.settings(("ci_session=" + cookie));
    }

    /**
     * async get settings.
     */
    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + String.valueOf(mBaseAPI.getClass()));
        call.enqueue(new RetrofitCallback<SettingsResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // Transport failures post the failure id chosen in the constructor, with the
                // portal flag passed to the helper.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<SettingsResponse> response) {
                super.onResponse(response);
                RetrofitHttpEvent event = null;

                SettingsResponse body = response.body();

                // A null body, as Retrofit gives for a non-2xx reply, is reported as a failure
                // with code "0" and a fixed description. The early return keeps the code below
                // from dereferencing it.
                if (body == null) {
                    Log.error("Error response, " + String.valueOf(mBaseAPI.getClass()));
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, "0", "SettingsTask: Error response");
                    EventBus.getDefault().post(event);
                    return;
                }

                String ret = body.getReturncode();

                if (ret.equals("0")) {
                    UserDataResponse.DataBean.SettingsBean bean = body.getData();
                    // Data can be absent even when returncode is "0". The token state is then left
                    // untouched, but the success event is still posted with a null payload.
                    if(bean != null) {
                        OIDAuthManager.getInstance(mContext).setExchangeTokenState(bean.getOidc_tokenset());
                    }
                    event = new RetrofitHttpEvent(mDatumSUCCEvent, body.getData());
                } else {
                    // failed
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, ret, body.getData() == null ? null : body.getData().getDescription());
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}
