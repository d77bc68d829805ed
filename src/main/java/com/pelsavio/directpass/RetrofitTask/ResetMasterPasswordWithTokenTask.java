/*
 * Sends a reset-master-password request, authenticated by a session cookie and an access token, to
 * either the portal or the tower API and reports the result on the default EventBus. The
 * constructor picks the API client and the success/failure event ids from the portal flag, and it
 * builds the call once. executeAsync then enqueues that call. When returncode is "0", the handler
 * clears the master-PIN table, the hint and the runtime key, both in the EnvProperty statics and
 * through AccountStatusHelper, and marks the app extension as having no master pin. After any
 * received response, it starts a vault sync.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.AccountAccessToken;
import com.pelsavio.directpass.model.PureResponseBean;
import com.pelsavio.directpass.properties.EnvProperty;

import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

public class ResetMasterPasswordWithTokenTask {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(ResetMasterPasswordWithTokenTask.class), "[OID][Task][Reset] ");
    private Context mContext = null;
    private RetrofitBaseApi mBaseAPI = null;
    private Call<PureResponseBean> call = null;
    private Boolean mPortal = false;
    /**
     * Event ids set once in the constructor: 1242/1243 for the portal and 1240/1241 for the tower,
     * posted on success and failure respectively.
     */
    private int mDatumSUCCEvent, mDatumFAILEvent;

    public ResetMasterPasswordWithTokenTask(Context context, Boolean portal, String cookie, String accessToken) {
        Log.info("ResetMasterPasswordWithTokenTask() constructor");
        mContext = context;
        mPortal = portal;
        if (portal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1242;
            mDatumFAILEvent = 1243;
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1240;
            mDatumFAILEvent = 1241;
        }

        // The cookie is sent with a "ci_session=" prefix. A Retrofit Call can be enqueued only
        // once, so each instance supports a single executeAsync.
        call = mBaseAPI.resetmasterpasswordWithToken(("ci_session=" + cookie), new AccountAccessToken(accessToken));
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<PureResponseBean>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.debug("onFailure: Callback PORTAL_RESETMASTERPASSWORD_FAIL");
                Log.debug("Callback PORTAL_RESETMASTERPASSWORD_FAIL");
                // Transport or conversion failures post the failure id through the shared helper,
                // with the portal flag passed along. No vault sync is started on this path.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<PureResponseBean> response) {
                super.onResponse(response);
                RetrofitHttpEvent event = null;

                PureResponseBean pureResponseBean = response.body();

                Log.debug("Response: " + pureResponseBean);

                // A non-2xx answer has no body and is reported as -1.
                String ret = pureResponseBean == null ? "-1" : pureResponseBean.getReturncode();

                // Only the exact string "0" counts as success. For example, a missing body (mapped
                // to "-1") or any other server code takes the else branch.
                if (ret.equals("0")) {
                    // reset is ok
                    Log.debug("Portal reset OK.");
                    event = new RetrofitHttpEvent(mDatumSUCCEvent, null);
                    Log.debug("Clear app's MASTERPIN_TABLE");
                    AccountStatusHelper.setMPHint(mContext, "");
                    // The in-memory statics are cleared along with the persisted values, so code
                    // reading EnvProperty in this process sees the reset. The persisted table is
                    // then written from the cleared static.
                    EnvProperty.MASTERPIN_TABLE = "";
                    EnvProperty.RUNTIME_GOLDEN_KEY = "";
                    AccountStatusHelper.setMPtable(mContext, EnvProperty.MASTERPIN_TABLE);
                    // no master pin now
                    AppExtensionHelper.setAppExtensionNoMasterPin(mContext, true);
                    Log.debug("Callback PORTAL_RESETMASTERPASSWORD_SUCC");
                } else {
                    // failed
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, ret, "");
                    Log.debug("Callback PORTAL_RESETMASTERPASSWORD_FAIL");
                }
                // The event is posted before the vault sync below is started.
                EventBus.getDefault().post(event);

                Log.debug("Notify update secure note");
                // This runs after both success and server-reported failure, but not after
                // onFailure.
                VaultHelper.getInstance(mContext).doSyncVaults();
            }
        });
    }
}
