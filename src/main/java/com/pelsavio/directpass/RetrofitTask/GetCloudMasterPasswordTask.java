/*
 * Fetches the Portal user data for the session and posts only its master-password part on
 * EventBus. The constructor just builds the call, and executeAsync sends it. Every outcome,
 * including a missing body or a transport failure, posts exactly one event.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.UserDataResponse;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Reads the master-password table of the session's (cloud) account from the Portal's user data.
 * Posts 1144 with the MasterpasswordBean, or 1145 with the returncode (94010002 = none yet).
 */
public class GetCloudMasterPasswordTask {
    private final Context mContext;
    private final Call<UserDataResponse> call;

    public GetCloudMasterPasswordTask(Context context, String ciSession) {
        mContext = context;
        call = new PortalRetrofit().getBaseAPI().userdata("ci_session=" + ciSession);
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<UserDataResponse>(mContext) {
            @Override
            public void onResponse(Response<UserDataResponse> response) {
                super.onResponse(response);
                UserDataResponse body = response.body();
                RetrofitHttpEvent event;
                if (body == null) {
                    // A missing body is reported as returncode "-1".
                    event = new RetrofitHttpEvent(1145, null, "-1", "GetCloudMasterPasswordTask: Error response");
                } else if ("0".equals(body.getReturncode())) {
                    // Only the masterpassword part is posted; the rest of the user data is dropped
                    // here.
                    event = new RetrofitHttpEvent(1144, body.getData().getMasterpassword());
                } else {
                    // Other returncodes, 94010002 among them, pass through with the description,
                    // or with "" when data is absent.
                    event = new RetrofitHttpEvent(1145, null, body.getReturncode(), body.getData() == null ? "" : body.getData().getDescription());
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // Transport failures post 1145 as well, so one subscriber can handle every
                // failure.
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1145, true));
            }
        });
    }
}
