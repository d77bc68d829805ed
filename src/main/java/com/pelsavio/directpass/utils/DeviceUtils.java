/*
 * Reports whether a network is connected and switches a window between capturable and secure; the
 * fragment overload acts on its host activity.
 */
package com.pelsavio.directpass.utils;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import android.view.WindowManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceUtils {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which reads as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Lets the host window be captured (screenshots, recents) or marks it secure. */
    public static void setWindowCaptureCapability(Fragment fragment, boolean allow) {
        // requireActivity throws IllegalStateException when the fragment is not attached to an
        // activity.
        setWindowCaptureCapability(fragment.requireActivity(), allow);
    }

    public static void setWindowCaptureCapability(Activity activity, boolean allow) {
        if (allow) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
