/*
 * A single shared instance that clears the licence-expiry reminders from the status bar, reaching
 * the notification service through the application context.
 */
package com.pelsavio.directpass.notification;

import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import com.pelsavio.directpass.phone.TrendApplication;

/**
 * The app's local notifications; the licence "going to expire" reminders share one tag.
 */
public class LocalNotification {
    public static final String TAG_GOING_TO_EXPIRE = "GOING_TO_EXPIRE";
    private static final LocalNotification INSTANCE = new LocalNotification();

    public static LocalNotification getInstance() {
        return INSTANCE;
    }

    public void cancelAllGoingToExpireNotification() {
        NotificationManager manager = TrendApplication.getContext().getSystemService(NotificationManager.class);
        // getActiveNotifications lists only this app's posted notifications; matching on the tag
        // alone removes every reminder, whatever its id.
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (TAG_GOING_TO_EXPIRE.equals(notification.getTag())) {
                manager.cancel(notification.getTag(), notification.getId());
            }
        }
    }
}
