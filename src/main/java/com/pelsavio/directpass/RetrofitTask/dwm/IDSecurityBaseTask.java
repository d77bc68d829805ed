package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;

import org.slf4j.LoggerFactory;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Base of the ID-security server's tasks. Their calls carry the account's token (a JWT) for that
 * server: executeAsync first fetches one from the Portal when none is stored, then runs the
 * subclass's onExecute. Without a token the call goes out all the same, and the server's
 * refusal is the subclass's result.
 */
public abstract class IDSecurityBaseTask {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(IDSecurityBaseTask.class), "[IDSecurity] ");
    protected static final String CONTENT_TYPE = "application/json";
    private final Context mTaskContext;

    protected IDSecurityBaseTask(Context context) {
        mTaskContext = context;
    }

    public void executeAsync() {
        if (!TextUtils.isEmpty(DWMHelper.getInstance().getJWTToken(mTaskContext))) {
            onExecute();
            return;
        }
        new PortalRetrofit().getBaseAPI().idSecurityToken("ci_session=" + EnvProperty.CI_SESSION)
                .enqueue(new RetrofitCallback<ResponseBody>(mTaskContext) {
                    @Override
                    public void onResponse(Response<ResponseBody> response) {
                        super.onResponse(response);
                        try {
                            String token = response.body() == null ? "" : FcmHelperFunc.getValueFromJsonString(response.body().string(), "data", "token");
                            DWMHelper.getInstance().setJWTToken(mTaskContext, token);
                        } catch (IOException e) {
                            Log.error("token: " + e);
                        }
                        onExecute();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                        onExecute();
                    }
                });
    }

    /** Builds and sends the call. */
    protected void onExecute() {
        Log.debug(getClass().getSimpleName() + " onExecute");
    }
}
