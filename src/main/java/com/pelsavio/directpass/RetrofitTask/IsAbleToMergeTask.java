/*
 * Asks the Portal one yes/no question for a session and reduces the JSON answer to one EventBus
 * event. The call is built in the constructor and enqueued by executeAsync. The callback reads
 * "returncode" and "data" by hand and posts a single event with no payload object either way.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Asks the Portal whether the local (trial) data can go into the session's account as it is.
 * Posts 1500 when it can, 1501 otherwise (or on an error, with the returncode).
 */
public class IsAbleToMergeTask {
    private final Context mContext;
    private final Call<ResponseBody> call;

    public IsAbleToMergeTask(Context context, String ciSession) {
        mContext = context;
        // A Retrofit Call runs only once, so a second executeAsync on the same task object can't
        // send the request again.
        call = new PortalRetrofit().getBaseAPI().isAbleToMerge("ci_session=" + ciSession);
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                RetrofitHttpEvent event;
                try {
                    JSONObject body = new JSONObject(response.body().string());
                    String ret = body.optString("returncode");
                    JSONObject data = body.optJSONObject("data");
                    // A missing or non-boolean "is_able_to_merge" reads as false. For example,
                    // returncode "0" with data {} gives 1501 with returncode "0" and an empty
                    // description.
                    boolean mergeable = ret.equals("0") && data != null && data.optBoolean("is_able_to_merge");
                    event = mergeable ? new RetrofitHttpEvent(1500, null)
                            : new RetrofitHttpEvent(1501, null, ret, data == null ? "" : data.optString("description"));
                } catch (Exception e) {
                    // Reached on a null body (non-2xx answer) or unparsable JSON.
                    event = new RetrofitHttpEvent(1501, null, "-1", "IsAbleToMergeTask: Error response");
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1501, true));
            }
        });
    }
}
