package com.pelsavio.directpass.client.portal;

import android.content.Context;

import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.model.MasterPinBean;
import com.pelsavio.directpass.properties.EnvProperty;

/**
 * Client of the Portal server for calls that answer through a ResponseCallback.
 */
public class PortalClient extends BaseClient {
    private static final PortalClient INSTANCE = new PortalClient();

    public static PortalClient getInstance() {
        return INSTANCE;
    }

    /** Stores the new master-password table of the signed-in account. */
    public void changeMasterPassword(Context context, String httpMethod, MasterPinBean body, ResponseCallback<Object> callback) {
        enqueue(context, httpMethod, new PortalRetrofit().getBaseAPI()
                .changeMasterPassword("ci_session=" + EnvProperty.CI_SESSION, body), callback);
    }
}
