package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.dwm.RequestPinCodePayload;
import com.pelsavio.directpass.model.dwm.RequestPinCodeResponse;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

/**
 * Requests a PIN code. The call is built in the constructor, so each instance can be executed
 * once.
 */
public class RequestPinCodeTask {
    static final Logger Log = LoggerFactory.getLogger(RequestPinCodeTask.class);

    private Context mContext = null;
    private RetrofitBaseApi mBaseAPI = null;
    private Call call = null;
    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;

    public RequestPinCodeTask(Context context, String ciSessionToken, RequestPinCodePayload pinCodePayload) {
        mContext = context;
        mBaseAPI = (new PortalRetrofit()).getBaseAPI();
        ciSessionToken = "ci_session=" + ciSessionToken;
        call = mBaseAPI.requestPinCode(ciSessionToken, pinCodePayload);
        mDatumSUCCEvent = 1540; //RequestPinCodeSUCCEvent
        mDatumFAILEvent = 1541; //RequestPinCodeFAILEvent
    }

    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + String.valueOf(mBaseAPI.getClass()));


        call.enqueue(new RetrofitCallback<RequestPinCodeResponse>(mContext) {
            @Override
            public void onResponse(retrofit2.Response<RequestPinCodeResponse> response) {
                super.onResponse(response);

                RequestPinCodeResponse responseObj = response.body();

                // A null body, as for non-2xx responses, is reported as a server error.
                if (responseObj == null) {
                    EventBus.getDefault().post(new RetrofitHttpEvent(mDatumFAILEvent, null, "49010001", "HTTP " + response.code()));
                    return;
                }

                String returnCode = responseObj.getReturncode();
                Log.debug("[Email] Pin code error-code: " + returnCode);
                RetrofitHttpEvent event;

                // TextUtils.equals is null-safe, so a missing returncode takes the failure branch.
                if (TextUtils.equals(returnCode, "0")) {
                    event = new RetrofitHttpEvent(mDatumSUCCEvent, null);
                } else {
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, returnCode, responseObj.getData() == null ? null : responseObj.getData().getDescription());
                }

                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.debug("onFailure");
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, false);
                EventBus.getDefault().post(event);
            }
        });
    }
}
