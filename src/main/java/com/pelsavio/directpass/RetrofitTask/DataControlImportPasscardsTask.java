package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.UserDataResponse;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Imports one batch of passcards (encrypted for the account) into the session's account at the
 * Portal. Posts 1504 for a batch, 1505 for the last batch, or 1506 with the returncode and the
 * server's description in obj.
 */
public class DataControlImportPasscardsTask {
    private final Context mContext;
    private final Call<ResponseBody> call;
    private final boolean mLastBatch;

    public DataControlImportPasscardsTask(Context context, String ciSession, List<UserDataResponse.DataBean.PasscardBean> group, boolean lastBatch) {
        mContext = context;
        mLastBatch = lastBatch;
        call = new PortalRetrofit().getBaseAPI().passcardImport("ci_session=" + ciSession, group);
    }

    public void executeAsync() {
        call.enqueue(new ImportCallback(mContext, mLastBatch ? 1505 : 1504, 1506));
    }

    /** Posts succ on returncode "0", else fail with the returncode and the description ("data", also in obj). */
    static class ImportCallback extends RetrofitCallback<ResponseBody> {
        private final int succ, fail;

        ImportCallback(Context context, int succ, int fail) {
            super(context);
            this.succ = succ;
            this.fail = fail;
        }

        @Override
        public void onResponse(Response<ResponseBody> response) {
            super.onResponse(response);
            RetrofitHttpEvent event;
            try {
                JSONObject body = new JSONObject(response.body().string());
                String ret = body.optString("returncode");
                String description = body.optString("data");
                event = ret.equals("0") ? new RetrofitHttpEvent(succ, body) : new RetrofitHttpEvent(fail, description, ret, description);
            } catch (Exception e) {
                event = new RetrofitHttpEvent(fail, "Error response", "-1", "Error response");
            }
            EventBus.getDefault().post(event);
        }

        @Override
        public void onFailure(Throwable t) {
            super.onFailure(t);
            EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, fail, true));
        }
    }
}
