/*
 * Holds the first Tower step of the local-mode move and the callback the other local-mode step
 * tasks reuse. Each step builds one call with the session as a "ci_session=" value and enqueues it
 * with a TowerStepCallback given its own success and failure codes. Every step therefore reports
 * in the same shape: succ with the "data" object, or fail with returncode and description. Nothing
 * here makes the steps wait for one another; each posts on its own.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

/**
 * First step of moving a local-mode (trial) user to the new cloud account: Tower takes over the
 * local-mode settings for the account of the session. Posts 1100, or 1101 with the returncode.
 */
public class LocalmodeSettingsTask {
    /**
     * Package-visible logger, written to by TowerStepCallback when a response can't be parsed.
     */
    static final Logger Log = LoggerFactory.getLogger(LocalmodeSettingsTask.class);
    private final Call<ResponseBody> call;
    private final Context mContext;

    public LocalmodeSettingsTask(Context context, RetrofitBaseApi towerApi, String ciSession) {
        mContext = context;
        call = towerApi.localmodeSettings("ci_session=" + ciSession);
    }

    public void executeAsync() {
        call.enqueue(new TowerStepCallback(mContext, 1100, 1101));
    }

    /** Posts succ with the "data" JSONObject on returncode "0", else fail with the code and its description. */
    static class TowerStepCallback extends RetrofitCallback<ResponseBody> {
        /**
         * Event codes supplied by the step task: 1100/1101 here, 1110/1111 and 1120/1121 for the
         * later steps.
         */
        private final int succ, fail;

        TowerStepCallback(Context context, int succ, int fail) {
            super(context);
            this.succ = succ;
            this.fail = fail;
        }

        @Override
        public void onFailure(Throwable t) {
            super.onFailure(t);
            // Passes false as the third argument, where the Portal tasks pass true.
            EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, fail, false));
        }

        @Override
        public void onResponse(Response<ResponseBody> response) {
            super.onResponse(response);
            RetrofitHttpEvent event;
            try {
                JSONObject body = new JSONObject(response.body().string());
                String ret = body.optString("returncode");
                JSONObject data = body.optJSONObject("data");
                // Success depends on the returncode alone. A null "data" is posted as a null
                // payload.
                if (ret.equals("0")) {
                    event = new RetrofitHttpEvent(succ, data, ret, "");
                } else {
                    String description = data == null ? "" : data.optString("description");
                    // The description goes in both the payload and the description slot. For
                    // example, returncode "7" with data {"description":"x"} posts fail, "x", "7",
                    // "x".
                    event = new RetrofitHttpEvent(fail, description, ret, description);
                }
            } catch (Exception e) {
                Log.error("bad response " + e);
                // Covers a null body from a non-2xx answer and bad JSON; "Error response" fills
                // both the payload and the description.
                event = new RetrofitHttpEvent(fail, "Error response", "-1", "Error response");
            }
            EventBus.getDefault().post(event);
        }
    }
}
