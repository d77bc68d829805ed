package com.pelsavio.directpass.helper;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.properties.EnvProperty;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The user's passwords (passcards) as the server last gave them.
 */
public class PasswordHelper {
    private static PasswordHelper sInstance;
    private final Context mContext;
    /** The passcards of the last sync; empty before the first. */
    public volatile JSONArray passwords = new JSONArray();

    private PasswordHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PasswordHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PasswordHelper(context);
        }
        return sInstance;
    }

    /** Fetches the passcards from the server (asynchronously). */
    public void doSyncPasswords() {
        new TowerRetrofit().getBaseAPI().passcardList("ci_session=" + EnvProperty.CI_SESSION)
                .enqueue(new RetrofitCallback<ResponseBody>(mContext) {
                    @Override
                    public void onResponse(Response<ResponseBody> response) {
                        super.onResponse(response);
                        try {
                            JSONObject body = new JSONObject(response.body().string());
                            if ("0".equals(body.optString("returncode"))) {
                                passwords = body.getJSONArray("data");
                            }
                        } catch (Exception e) {
                            onFailure(e);
                        }
                    }
                });
    }
}
