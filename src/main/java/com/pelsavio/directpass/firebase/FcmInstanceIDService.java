/*
 * Reacts to a Firebase instance-token refresh by reading the current token through FcmHelperFunc,
 * logging it with the "[FCM][Token] " prefix and passing it to sendRegistrationToPwmServer.
 */
package com.pelsavio.directpass.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

public class FcmInstanceIDService extends FirebaseInstanceIdService {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmInstanceIDService.class), "[FCM][Token] ");

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FcmHelperFunc.getFcmToken();
        Log.info("Renewed Firebase token: " + refreshedToken);
        sendRegistrationToPwmServer(refreshedToken);
    }


    private void sendRegistrationToPwmServer(String token) {
    }
}
