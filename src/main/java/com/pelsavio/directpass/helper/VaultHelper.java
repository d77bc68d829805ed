package com.pelsavio.directpass.helper;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.properties.EnvProperty;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The user's vaults as the server last gave them.
 */
public class VaultHelper {
    private static VaultHelper sInstance;
    private final Context mContext;
    /** The vaults of the last sync; empty before the first. */
    public volatile JSONArray vaults = new JSONArray();

    private VaultHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized VaultHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VaultHelper(context);
        }
        return sInstance;
    }

    /** Fetches the vaults from the server (asynchronously). */
    public void doSyncVaults() {
        fetchList(mContext, new TowerRetrofit().getBaseAPI().vaultList("ci_session=" + EnvProperty.CI_SESSION),
                list -> vaults = list);
    }

    /** What a list fetch hands on: the answer's "data" when its returncode is 0. */
    interface ListReceiver {
        void onList(JSONArray list);
    }

    static void fetchList(Context context, Call<ResponseBody> call, ListReceiver receiver) {
        call.enqueue(new RetrofitCallback<ResponseBody>(context) {
            @Override
            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);
                try {
                    JSONObject body = new JSONObject(response.body().string());
                    if ("0".equals(body.optString("returncode"))) {
                        receiver.onList(body.getJSONArray("data"));
                    }
                } catch (Exception e) {
                    onFailure(e);
                }
            }
        });
    }
}
