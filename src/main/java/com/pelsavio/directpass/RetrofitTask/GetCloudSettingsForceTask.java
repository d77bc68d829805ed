/*
 * Sends one Portal request for a session's account settings and turns the JSON answer into a
 * single EventBus event. The constructor builds the call, passing the session as a "ci_session="
 * value. executeAsync enqueues it. The callback parses the body by hand, maps "data" onto
 * SettingsBean with Gson, and posts one event for the answer or the failure.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.google.gson.Gson;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.UserDataResponse;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Reads the settings of the session's (cloud) account from the Portal. Posts 1224 with the
 * SettingsBean; 1225 with it when the account has expired, or with null and the returncode on an
 * error.
 */
public class GetCloudSettingsForceTask {
    private final Context mContext;
    private final Call<ResponseBody> call;

    public GetCloudSettingsForceTask(Context context, String ciSession) {
        mContext = context;
        // The call is built once per task object, and a Retrofit Call can be enqueued only once,
        // so each settings read needs a new task.
        call = new PortalRetrofit().getBaseAPI().cloudSettingsForce("ci_session=" + ciSession);
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                RetrofitHttpEvent event;
                try {
                    // A null body, which Retrofit gives for a non-2xx answer, throws here, as does
                    // bad JSON; both end in the catch with returncode "-1".
                    JSONObject body = new JSONObject(response.body().string());
                    String ret = body.optString("returncode");
                    JSONObject data = body.optJSONObject("data");
                    // Success needs both returncode "0" and a "data" object. A "0" answer without
                    // "data" takes the error branch with an empty description.
                    if (ret.equals("0") && data != null) {
                        UserDataResponse.DataBean.SettingsBean settings = new Gson().fromJson(data.toString(), UserDataResponse.DataBean.SettingsBean.class);
                        // An expired account still posts 1225, but with the parsed settings as
                        // payload rather than null.
                        event = new RetrofitHttpEvent(settings.isIs_expired() ? 1225 : 1224, settings);
                    } else {
                        event = new RetrofitHttpEvent(1225, null, ret, data == null ? "" : data.optString("description"));
                    }
                } catch (Exception e) {
                    event = new RetrofitHttpEvent(1225, null, "-1", "GetCloudSettingsForceTask: Error response");
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1225, true));
            }
        });
    }
}
