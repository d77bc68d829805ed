package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.helper.PassCardHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Last step of moving a local-mode user to the cloud account ("/uploadLocalData"): the local vault
 * as it is ("{}" when there is none). Posts 1120, or 1121 with the error detail in obj.
 */
public class LocalmodeUploadlocaldata {
    private final Call<ResponseBody> call;
    private final Context mContext;

    public LocalmodeUploadlocaldata(Context context, RetrofitBaseApi towerApi, String ciSession) {
        mContext = context;
        String localData = PassCardHelper.getInstance(context).readNativeFileSync();
        call = towerApi.uploadLocalData("ci_session=" + ciSession, RequestBody.create(localData.isEmpty() ? "{}" : localData,
                MediaType.get("application/json; charset=utf-8")));
    }

    public void executeAsync() {
        call.enqueue(new LocalmodeSettingsTask.TowerStepCallback(mContext, 1120, 1121));
    }
}
