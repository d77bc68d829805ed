/*
 * Sends a master-password reset to either the Portal or Tower, chosen once in the constructor. On
 * success it clears every local copy of the old master password before posting. The constructor
 * fixes the API, the pair of event codes and the call. executeAsync enqueues the call, and the
 * callback reads the returncode from a Gson-mapped PureResponseBean. The in-memory EnvProperty
 * fields and the stored hint and table are shared with other code that reads them later.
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
import com.pelsavio.directpass.model.AccountData;
import com.pelsavio.directpass.model.PureResponseBean;
import com.pelsavio.directpass.properties.EnvProperty;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Resets the master password with the account and its password (twin of
 * ResetMasterPasswordWithTokenTask). Posts 1240, or 1241 with the returncode (Tower); 1242/1243
 * on the Portal.
 */
public class ResetMasterPasswordTask {
    private final Context mContext;
    /**
     * Kept only for the failure path, where it is the third argument of
     * BestOnFailureRetrofitEvent.
     */
    private final boolean mPortal;
    private final Call<PureResponseBean> call;
    private final int mSuccEvent, mFailEvent;

    public ResetMasterPasswordTask(Context context, boolean portal, String ciSession, AccountData accountData) {
        mContext = context;
        mPortal = portal;
        // A new Retrofit client is built per task. The flag picks both the server and the codes:
        // portal=false gives 1240/1241, portal=true gives 1242/1243.
        RetrofitBaseApi api = portal ? new PortalRetrofit().getBaseAPI() : new TowerRetrofit().getBaseAPI();
        mSuccEvent = portal ? 1242 : 1240;
        mFailEvent = portal ? 1243 : 1241;
        call = api.resetmasterpassword("ci_session=" + ciSession, accountData);
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<PureResponseBean>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mFailEvent, mPortal));
            }

            @Override
            public void onResponse(Response<PureResponseBean> response) {
                super.onResponse(response);
                PureResponseBean body = response.body();
                // A null body, as on a non-2xx answer, counts as "-1". "0".equals also sends a
                // null returncode from the bean down the failure path.
                String ret = body == null ? "-1" : body.getReturncode();
                if (!"0".equals(ret)) {
                    EventBus.getDefault().post(new RetrofitHttpEvent(mFailEvent, null, ret, ""));
                    return;
                }
                // The old master password is gone: so is its table here, as after a reset with a token.
                AccountStatusHelper.setMPHint(mContext, "");
                // The runtime table and, below, the stored table are both emptied, so neither copy
                // still holds the old one. The runtime golden key is cleared with them.
                EnvProperty.MASTERPIN_TABLE = "";
                EnvProperty.RUNTIME_GOLDEN_KEY = "";
                AccountStatusHelper.setMPtable(mContext, "");
                // Set before the success event, so listeners already see the cleared state when
                // they handle it.
                AppExtensionHelper.setAppExtensionNoMasterPin(mContext, true);
                EventBus.getDefault().post(new RetrofitHttpEvent(mSuccEvent, null));
            }
        });
    }
}
