/*
 * Fetches a session key from the tower API with the given cookie and stores it both in
 * EnvProperty.SESSION_KEY and through AccountStatusHelper. It then either returns the key's body
 * (execute) or announces it on EventBus (executeAsync, 1160 with the key on success, 1161 on
 * failure). Both paths share the one call prepared in the constructor, so only one of them can be
 * used per instance.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.properties.EnvProperty;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

public class SessionKeyTask {

    static final Logger Log = LoggerFactory.getLogger(SessionKeyTask.class);
    private RetrofitBaseApi mBaseAPI = null;
    private Call<ResponseBody> call = null;
    private Context mContext;

    public SessionKeyTask(Context context, boolean portal, String cookie) {
        mContext = context;
        mBaseAPI = new TowerRetrofit().getBaseAPI();
        // Unlike the other tasks here, the cookie is passed as given, without a "ci_session="
        // prefix.
        call = mBaseAPI.sessionKey(cookie);
    }

    /**
     * This is the blocking variant and runs the request on the calling thread, which Android
     * forbids on the main thread. The returned body has already been consumed by string(), so
     * callers cannot read its content again.
     */
    public ResponseBody execute() throws IOException {
        Response<ResponseBody> response = call.execute();
        ResponseBody respBody = response.body();
        String sessionKey = respBody.string();
        EnvProperty.SESSION_KEY = sessionKey;
        AccountStatusHelper.setSessionKey(mContext, sessionKey);
        Log.info("sessionKey received");
        return respBody;
    }


    /**
     * async get session key.
     */
    public void executeAsync() {
        // The log records which API class is in use, here always the tower client.
        Log.debug("mBaseAPI.getClass():" + String.valueOf(mBaseAPI.getClass()));
        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // Transport failures post 1161 through the shared helper, with the portal flag
                // false.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1161, false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                RetrofitHttpEvent event = null;
                try {
                    ResponseBody respBody = response.body();
                    // The whole body text is taken as the key, with no parsing or trimming.
                    String sessionKey = respBody.string();

                    EnvProperty.SESSION_KEY = sessionKey;
                    AccountStatusHelper.setSessionKey(mContext, EnvProperty.SESSION_KEY);
                    Log.info("sessionKey received");

                    // The key is stored in both places before the event is posted, so listeners
                    // can read it from EnvProperty.
                    event = new RetrofitHttpEvent(1160, sessionKey);
                    EventBus.getDefault().post(event);

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.error(e.toString());
                    // A body read failure is reported with a fixed error code and the exception's
                    // message as description.
                    event = new RetrofitHttpEvent(1161, null, "49010001", e.getLocalizedMessage());
                    EventBus.getDefault().post(event);
                }
            }
        });
    }
}
