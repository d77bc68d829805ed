package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.dwm.IDSecurityBaseApi;
import com.pelsavio.directpass.client.dwm.IDSecurityRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.dwm.VerificationEmailPayload;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

/**
 * Verifies an email PIN code. The outcome is decided by the HTTP status, and the body is read only
 * for 422.
 */
public class VerifyPinCodeTask extends IDSecurityBaseTask {
    static final Logger Log = LoggerFactory.getLogger(VerifyPinCodeTask.class);

    private Context mContext = null;
    private IDSecurityBaseApi mBaseAPI = null;
    private Call call = null;
    private Boolean mPortalCall = true;
    private VerificationEmailPayload mVerificationEmailPayload;
    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;

    public VerifyPinCodeTask(Context context, VerificationEmailPayload payload) {
        super(context);
        mContext = context;
        mBaseAPI = (new IDSecurityRetrofit()).getBaseAPI();
        mVerificationEmailPayload = payload;
        mDatumSUCCEvent = 1550; //VerifyPinCodeSUCCEvent
        mDatumFAILEvent = 1551; //VerifyPinCodeFAILEvent
    }

    @Override
    protected void onExecute() {
        super.onExecute();

        DWMHelper dwmHelper = DWMHelper.getInstance();
        String jwtToken = dwmHelper.getJWTToken(mContext);

        // Built at execution rather than in the constructor, so the JWT token current at that
        // moment is used.
        call = mBaseAPI.verificationEmail(
                dwmHelper.transferToJWTFormat(jwtToken),
                "T0E9QT",
                CONTENT_TYPE,
                mVerificationEmailPayload
        );

        Log.debug("mBaseAPI.getClass():" + String.valueOf(mBaseAPI.getClass()));

        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onResponse(retrofit2.Response<ResponseBody> response) {
                super.onResponse(response);
                RetrofitHttpEvent event;

                switch (response.code()) {
                    case 201:
                        event = new RetrofitHttpEvent(mDatumSUCCEvent, null);
                        break;
                    case 401:
                        // unauthorized
                        event = new RetrofitHttpEvent(mDatumFAILEvent, null, String.valueOf(49030004), "Retry limit exceeded.");
                        // Besides reporting the fixed failure code, the stored JWT token is reset.
                        DWMHelper.getInstance().resetJWTToken(mContext);
                        break;
                    case 409:
                        // a 409 is treated as a successful email verification
                        event = new RetrofitHttpEvent(mDatumSUCCEvent, null);
                        break;
                    case 422:
                        try {
                            String errorString = response.errorBody().string();
                            JSONObject errorJsonObj = new JSONObject(errorString);
                            String errorId = errorJsonObj.getJSONObject("message").getString("error_code");
                            // Any error_code other than "10300.0002" keeps this default. E.g.
                            // "10300.0001" gives 49030001, and "10300.0002" gives 49030002.
                            int errorCode = 49030001;

                            if (errorId.equals("10300.0002")) {
                                errorCode = 49030002;
                            }

                            // analytics tracking
                            if (errorId.equals("10300.0001")) {
                                FcmAnalytics.logEventFinishEmailVerificationFailed("ExpiredPinCode");
                            } else if (errorId.equals("10300.0003")) {
                                FcmAnalytics.logEventFinishEmailVerificationFailed("ExceedRetryLimit");
                            } else if (errorId.equals("10300.0002")) {
                                FcmAnalytics.logEventFinishEmailVerificationFailed("IncorrectPinCode");
                            }

                            event = new RetrofitHttpEvent(mDatumFAILEvent, null, String.valueOf(errorCode), "");
                        } catch (Exception e) {
                            Log.error(e.getMessage());
                            event = new RetrofitHttpEvent(mDatumFAILEvent, null, String.valueOf(49030002), "Unknown error");
                        }
                        break;
                    default:
                        // Every other status, including 200, counts as failure with 49030002.
                        event = new RetrofitHttpEvent(mDatumFAILEvent, null, String.valueOf(49030002), "");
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
