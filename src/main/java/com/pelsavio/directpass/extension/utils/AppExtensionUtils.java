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

    /** True when a service of this app is an enabled accessibility service (the assistant). */
    public static boolean isEnableAppAssistant(Context context) {
        String enabled = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled != null && enabled.contains(context.getPackageName() + "/");
    }
}
