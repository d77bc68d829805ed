package com.pelsavio.directpass.client.tower;

import android.content.Context;

import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.model.MasterPinBean;
import com.pelsavio.directpass.properties.EnvProperty;

/**
 * Client of the Tower server for calls that answer through a ResponseCallback.
 */
public class TowerClient extends BaseClient {
    private static final TowerClient INSTANCE = new TowerClient();

    public static TowerClient getInstance() {
        return INSTANCE;
    }

    /** Stores the new master-password table of the signed-in account. */
    public void changeMasterPassword(Context context, String httpMethod, MasterPinBean body, ResponseCallback<Object> callback) {
        enqueue(context, httpMethod, new TowerRetrofit().getBaseAPI()
                .changeMasterPassword("ci_session=" + EnvProperty.CI_SESSION, body), callback);
    }
}
