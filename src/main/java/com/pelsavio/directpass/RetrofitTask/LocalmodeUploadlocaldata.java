package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Last step of moving a local-mode user to the cloud account ("/uploadLocalData"). Posts 1120,
 * or 1121 with the error detail in obj.
 */
public class LocalmodeUploadlocaldata {
    private final Call<ResponseBody> call;
    private final Context mContext;

    public LocalmodeUploadlocaldata(Context context, RetrofitBaseApi towerApi, String ciSession) {
        mContext = context;
        call = towerApi.uploadLocalData("ci_session=" + ciSession);
    }

    public void executeAsync() {
        call.enqueue(new LocalmodeSettingsTask.TowerStepCallback(mContext, 1120, 1121));
    }
}
