package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;
import android.os.Bundle;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubFailResponse;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubPayload;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubResponse;
import com.pelsavio.directpass.utils.IABHandler;
import com.pelsavio.directpass.utils.Iab.Purchase;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

/**
 * Sends one license update for an in-app subscription purchase. The Retrofit call is built in the
 * constructor, and a Retrofit Call can run only once. So use each instance for a single
 * executeAsync or execute, never both.
 */
public class UpdateLicenseByIAPSubTask {
    static final Logger Log = LoggerFactory.getLogger(UpdateLicenseByIAPSubTask.class);

    private Context mContext = null;
    private RetrofitBaseApi mBaseAPI = null;
    private Call call = null;
    private Boolean mPortalCall = true;
    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;
    private Purchase mPurchase;

    public UpdateLicenseByIAPSubTask(Context context, String ciSessionToken, UpdateLicenseByIAPSubPayload updateLicenseByIAPSubPayload, Purchase purchase) {
        mContext = context;
        mBaseAPI = (new PortalRetrofit()).getBaseAPI();
        mPurchase = purchase;
        // Sent as a cookie pair, e.g. token "abc" becomes "ci_session=abc".
        ciSessionToken = "ci_session=" + ciSessionToken;
        call = mBaseAPI.updateLicenseByIAPSubscription(ciSessionToken, updateLicenseByIAPSubPayload);
        mDatumSUCCEvent = 1440; //UpdateLicenseByIAPSubSUCCEvent
        mDatumFAILEvent = 1441; //UpdateLicenseByIAPSubFAILEvent
    }

    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + String.valueOf(mBaseAPI.getClass()));


        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onResponse(retrofit2.Response<ResponseBody> response) {
                super.onResponse(response);
                try {
                    // body() is null for non-2xx responses. The resulting exception, like a
                    // missing "returncode", ends in the catch below.
                    String bodyString = response.body().string();
                    JSONObject responseJson = new JSONObject(bodyString);
                    String returnCode = responseJson.getString("returncode");
                    // An outer code of "0" only means the request was accepted. The license result
                    // is the nested ReturnCode read next.
                    boolean success = returnCode != null && returnCode.equals("0");
                    String updateLicenseCode = "";

                    RetrofitHttpEvent event;
                    if (success) {
                        updateLicenseCode = responseJson.getJSONObject("UpdateLicenseByInAppSubscriptionGoogleResponse").getString("ReturnCode");
                        if(updateLicenseCode.equals("0")){
                            // success:
                            IABHandler.getInstance().acknowledgePurchase(mPurchase.newPurchaseObj);

                            UpdateLicenseByIAPSubResponse updateSUCCObj = UpdateLicenseByIAPSubResponse.objectFromData(bodyString);
                            event = new RetrofitHttpEvent(mDatumSUCCEvent, updateSUCCObj);
                        } else {
                            UpdateLicenseByIAPSubFailResponse serialNumberFailedObj = UpdateLicenseByIAPSubFailResponse.objectFromData(bodyString);
                            event = new RetrofitHttpEvent(mDatumFAILEvent, null, serialNumberFailedObj.getUpdateLicenseByInAppSubscriptionGoogleResponse().getReturnCode(), serialNumberFailedObj.getUpdateLicenseByInAppSubscriptionGoogleResponse().getResponse().toString());
                        }
                    } else {
                        UpdateLicenseByIAPSubFailResponse failObj = UpdateLicenseByIAPSubFailResponse.objectFromData(bodyString);
                        event = new RetrofitHttpEvent(mDatumFAILEvent, null, failObj.getReturncode(), failObj.getData().toString());
                    }

                    boolean isCloudSubsSuc = success;
                    // updateLicenseCode stays "" when the outer code is not "0", so this is false
                    // on that path.
                    boolean isReqUpdateLicenseSuc = updateLicenseCode.equals("0");

                    Bundle data = new Bundle();
                    data.putString("origin", AccountStatusHelper.isLocalMode(mContext)? "Trial":"Cloud");
                    // Needs both codes to be "0". E.g. returncode "0" with nested ReturnCode "5"
                    // logs success 0.
                    data.putInt("success", (isCloudSubsSuc && isReqUpdateLicenseSuc) ? 1:0);

                    // Logged only for responses that parsed. The catch and onFailure paths log no
                    // analytics.
                    FcmAnalytics.logEvent("finish_subscription_flow", data);

                    EventBus.getDefault().post(event);
                } catch (Exception e) {
                    Log.error(e.getMessage());
                    // Any parse error or missing field is reported as failure code "-1".
                    RetrofitHttpEvent event = new RetrofitHttpEvent(mDatumFAILEvent, null, "-1", "Unknown error");
                    EventBus.getDefault().post(event);
                }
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

    public ResponseBody execute() throws IOException {
        // Blocking call; the body is null for non-2xx responses.
        return (ResponseBody) call.execute().body();
    }
}
