package com.pelsavio.directpass.fragment.settings;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Row showing whether the system lets the app post notifications (a switch that only shows it).
 */
public class CustomNotificationPreference extends CustomTwoLinePreference {

    public CustomNotificationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNotificationStatus(boolean enabled) {
        setSwitchChecked(enabled);
    }
}
