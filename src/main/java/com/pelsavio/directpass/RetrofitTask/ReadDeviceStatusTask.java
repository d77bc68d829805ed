/*
 * Makes one Tower request for the status tied to a session and turns it into a single EventBus
 * event. The constructor builds the call, and executeAsync enqueues it with an anonymous callback.
 * That callback parses the JSON itself and posts either the raw "data" object or the returncode
 * with its description.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads the device/session status from Tower with the given session ("" sends an empty one).
 * Posts 1170 with the "data" JSONObject, or 1171 with the returncode and its description.
 */
public class ReadDeviceStatusTask {
    static final Logger Log = LoggerFactory.getLogger(ReadDeviceStatusTask.class);
    /**
     * The null start value is always replaced in the constructor. The call runs only once, so each
     * status read needs a new task.
     */
    private Call<ResponseBody> call = null;
    private Context mContext;

    public ReadDeviceStatusTask(Context context, RetrofitBaseApi towerApi, String ciSession) {
        mContext = context;
        call = towerApi.deviceStatus("ci_session=" + ciSession);
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // Passes false as the third argument, as the other Tower tasks do.
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1171, false));
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                RetrofitHttpEvent event;
                try {
                    // A non-2xx answer has no body and is reported as -1.
                    JSONObject body = new JSONObject(response.body().string());
                    String ret = body.optString("returncode");
                    JSONObject data = body.optJSONObject("data");
                    // Only the returncode decides success, so a null "data" is posted as the
                    // payload as is.
                    if (ret.equals("0")) {
                        event = new RetrofitHttpEvent(1170, data, ret, "");
                    } else {
                        String description = data == null ? "" : data.optString("description");
                        // Unlike TowerStepCallback, the failure payload here is null and only the
                        // description slot carries text. For example, returncode "5" with data
                        // {"description":"x"} gives 1171, null, "5", "x".
                        event = new RetrofitHttpEvent(1171, null, ret, description);
                    }
                } catch (Exception e) {
                    Log.error("ReadDeviceStatusTask: bad response " + e);
                    // Reached on a null body or JSON that doesn't parse.
                    event = new RetrofitHttpEvent(1171, null, "-1", "ReadDeviceStatusTask: Error response");
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}
