package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.helper.AccountStatusHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Second step of moving a local-mode user to the cloud account ("masterpassword/switchLocalMode"):
 * the local master-password table and hint become the account's. Posts 1110, or 1111.
 */
public class LocalmodeCreateMasterPasswordTask {
    private final Call<ResponseBody> call;
    private final Context mContext;

    public LocalmodeCreateMasterPasswordTask(Context context, RetrofitBaseApi towerApi, String ciSession) {
        mContext = context;
        Map<String, String> body = new HashMap<>();
        body.put("masterpassword", AccountStatusHelper.getMPtable(context));
        body.put("hint", AccountStatusHelper.getMPHINT(context));
        call = towerApi.localmodeCreateMasterPassword("ci_session=" + ciSession, body);
    }

    public void executeAsync() {
        call.enqueue(new LocalmodeSettingsTask.TowerStepCallback(mContext, 1110, 1111));
    }
}
