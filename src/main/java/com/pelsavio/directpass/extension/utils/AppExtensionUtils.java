package com.pelsavio.directpass.extension.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * The app's companion extension (autofill and browser assistant).
 */
public class AppExtensionUtils {
    /** Id of the notification that offers to launch the extension. */
    static final int LAUNCH_NOTIFICATION_ID = 1001;

    public static void cancelLaunchNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(LAUNCH_NOTIFICATION_ID);
    }
}
