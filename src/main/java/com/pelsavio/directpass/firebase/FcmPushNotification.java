package com.pelsavio.directpass.firebase;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

/**
 * Push notifications. Firebase Messaging needs an initialised FirebaseApp and Google's servers,
 * which do not exist here, so this only keeps the registration state.
 */
public class FcmPushNotification {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmPushNotification.class), "[FcmPush] ");
    private static final FcmPushNotification INSTANCE = new FcmPushNotification();
    private boolean initialized;

    public static FcmPushNotification getInstance() {
        return INSTANCE;
    }

    public void fcmTerminate() {
        initialized = false;
        Log.debug("terminated");
    }

    public void fcmInitialize() {
        initialized = true;
        Log.debug("initialized");
    }
}
