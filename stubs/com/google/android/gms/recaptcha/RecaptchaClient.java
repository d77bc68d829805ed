/*
 * Stand-in for Google's reCAPTCHA client (see Recaptcha): init gives a handle for the site key,
 * execute a token for the handle and the action, close ends the handle; all as completed Tasks.
 */
package com.google.android.gms.recaptcha;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class RecaptchaClient {
    private static final SecureRandom RANDOM = new SecureRandom();

    public Task<RecaptchaHandle> init(String siteKey) {
        return Tasks.forResult(new RecaptchaHandle(siteKey));
    }

    /** A token for the handle's site key and the action; a missing handle fails as the client does. */
    public Task<RecaptchaResultData> execute(RecaptchaHandle handle, RecaptchaAction action) {
        if (handle == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "no handle")));
        }
        String nonce = Long.toHexString(RANDOM.nextLong());
        return Tasks.forResult(new RecaptchaResultData("standin." + handle.getSiteKey() + "." + action.getAction() + "." + nonce));
    }

    public Task<Boolean> close(RecaptchaHandle handle) {
        return Tasks.forResult(handle != null);
    }
}
